/*
 * getInfoWindow returns null, so the map keeps its default window frame and only getInfoContents
 * supplies a view. That view is inflated once and then refilled with the asked-about marker's
 * title, snippet and icon on every call.
 */
package devTools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.model.Marker;
import com.talnonor.R;

/**
 * Same contents as CustomMapInfoBiz, for the business's own Amazon map marker: title, address and
 * the business icon the caller loaded (none when the icon is null).
 */
public class CustomMapInfoAmazonBiz implements AmazonMap.InfoWindowAdapter {

    /**
     * One view reused for every marker; each call sets the title, the snippet and the icon's
     * visibility, so nothing from an earlier marker stays behind.
     */
    private View popup=null;
    private LayoutInflater inflater=null;
    private Bitmap bizIcon;

    public CustomMapInfoAmazonBiz(LayoutInflater inflater, Bitmap bizIcon) {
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
            // No parent is given because the map places the returned view itself.
            popup=inflater.inflate(R.layout.popup, null);
        }

        TextView tv=(TextView)popup.findViewById(R.id.title);
        tv.setText(marker.getTitle());
        tv=(TextView)popup.findViewById(R.id.snippet);
        tv.setText(marker.getSnippet());
        ImageView iv = (ImageView) popup.findViewById(R.id.icon);
        // The same icon shows for every marker this adapter serves, since it is fixed at
        // construction.
        if (bizIcon != null) {
            iv.setImageBitmap(bizIcon);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        return(popup);
    }
}
