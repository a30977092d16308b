// Stands in for Google Maps' MapView/GoogleMap (not served here). It does not render a map: it keeps
// the markers (title, position, icon colour, rotation) and the camera target, and draws each marker
// as a plain arrow around the camera target, with its title.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PlainMapView extends View {

    /** Screen pixels per degree around the camera target. */
    private static final float PIXELS_PER_DEGREE = 2000f;

    public static class Marker {
        public final String title;
        public final LatLng position;
        public final int icon;
        public final float anchorU;
        public final float anchorV;
        public final float rotation;

        Marker(String title, LatLng position, int icon, float anchorU, float anchorV, float rotation) {
            this.title = title;
            this.position = position;
            this.icon = icon;
            this.anchorU = anchorU;
            this.anchorV = anchorV;
            this.rotation = rotation;
        }
    }

    private final List<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng cameraTarget;

    public PlainMapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(232, 236, 224));
        paint.setTextSize(28f);
    }

    /** icon: the marker's colour (ARGB). */
    public Marker addMarker(String title, LatLng position, int icon, float anchorU, float anchorV, float rotation) {
        Marker marker = new Marker(title, position, icon, anchorU, anchorV, rotation);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(LatLng target) {
        cameraTarget = target;
        invalidate();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : markers) {
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            if (cameraTarget != null) {
                x += (float) (marker.position.longitude - cameraTarget.longitude) * PIXELS_PER_DEGREE;
                y -= (float) (marker.position.latitude - cameraTarget.latitude) * PIXELS_PER_DEGREE;
            }
            // anchorU and anchorV are ignored: the arrow's own origin sits on the point, where
            // Google Maps places the icon by its anchor.
            Path arrow = new Path();
            arrow.moveTo(0, -24);
            arrow.lineTo(16, 20);
            arrow.lineTo(0, 10);
            arrow.lineTo(-16, 20);
            arrow.close();
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(marker.rotation);
            paint.setColor(marker.icon);
            canvas.drawPath(arrow, paint);
            canvas.restore();
            paint.setColor(Color.BLACK);
            // The title is always drawn here, where Google Maps shows it only in the marker's info
            // window.
            canvas.drawText(marker.title, x - paint.measureText(marker.title) / 2f, y + 52, paint);
        }
    }
}
