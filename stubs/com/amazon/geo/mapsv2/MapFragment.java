// Stand-in for Amazon Maps v2's MapFragment (the Amazon maps SDK is a download, not served by a registry): a framework Fragment whose view shows the AmazonMap it hands out.
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final AmazonMap map = new AmazonMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new MapView(inflater.getContext(), map);
        map.attach(mapView);
        return mapView;
    }

    public AmazonMap getMap() {
        return map;
    }

    private static class MapView extends FrameLayout {

        private final AmazonMap map;

        MapView(Context context, AmazonMap map) {
            super(context);
            this.map = map;
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            map.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return map.onTouch(event);
        }
    }
}
