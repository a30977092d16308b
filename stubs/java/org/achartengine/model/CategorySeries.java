// Stand-in for AChartEngine's CategorySeries (the library is not served here): the named values a
// pie chart is drawn from, in the order they were added. The series title is not drawn.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    /**
     * Drops the title, which AChartEngine's CategorySeries keeps for getTitle.
     */
    public CategorySeries(String title) {
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return categories.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
