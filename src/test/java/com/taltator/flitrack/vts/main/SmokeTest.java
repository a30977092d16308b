package com.taltator.flitrack.vts.main;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SmokeTest extends AppTestCase {
    @Test
    public void loginOpensMain() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        RecyclerView drawer = main.findViewById(R.id.rv_drawer);
        System.out.println("drawer items " + drawer.getAdapter().getItemCount());
        System.out.println(texts(main.getWindow().getDecorView()));
        assertTrue(drawer.getAdapter().getItemCount() > 3);
    }
}
