/*
 * The map uses only the contents view, because getInfoWindow returns null and the default frame
 * stays. getInfoContents inflates the popup layout on first use and refreshes that one view for
 * each marker the map asks about.
 */
package devTools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.talnonor.R;

/**
 * Info window contents for the business's own Google map marker: its title and address, with the
 * business icon already loaded by the caller (none when the icon is null).
 */
public class CustomMapInfoBiz implements GoogleMap.InfoWindowAdapter {

    /**
     * Cached between calls; the text, icon and visibility are rewritten each time, so a reused
     * view never shows the previous marker's data.
     */
    private View popup=null;
    private LayoutInflater inflater=null;
    private Bitmap bizIcon;

    public CustomMapInfoBiz(LayoutInflater inflater, Bitmap bizIcon) {
        this.inflater = inflater;
        this.bizIcon = bizIcon;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return(null);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getInfoContents(Marker marker) {
        if (popup == null) {
            // Inflated without a parent, since the map, not a layout, hosts the view.
            popup=inflater.inflate(R.layout.popup, null);
        }

        TextView tv=(TextView)popup.findViewById(R.id.title);
        tv.setText(marker.getTitle());
        tv=(TextView)popup.findViewById(R.id.snippet);
        tv.setText(marker.getSnippet());
        ImageView iv = (ImageView) popup.findViewById(R.id.icon);
        // The icon is the same for all markers, so a null icon hides the image view on every
        // window.
        if (bizIcon != null) {
            iv.setImageBitmap(bizIcon);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        return(popup);
    }
}
