/*
 * Fills the inner part of Amazon Maps marker info windows for nearby businesses. The map keeps its
 * default frame, and this adapter returns a view with the marker's title, snippet and business
 * icon. The marker id is mapped through a shared id-to-index table into the near-me row list. That
 * row's icon name forms the URL passed to the image loader.
 */
package devTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.model.Marker;
import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomMapInfoAmazon implements AmazonMap.InfoWindowAdapter {

    private View popup=null;
    private LayoutInflater inflater=null;
    private ArrayList<HashMap<String, String>> responseNearMe;
	private HashMap<String, String> markersAndObjects;
    private myImageLoader imageLoader;
    private Activity context;

    public CustomMapInfoAmazon(LayoutInflater inflater, ArrayList<HashMap<String, String>> responseNearMe, HashMap<String, String> markersAndObjects, Activity context) {
        this.inflater = inflater;
        this.responseNearMe=responseNearMe;
		this.markersAndObjects = markersAndObjects;
        imageLoader=new myImageLoader(context);
        this.context=context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null tells the map to keep its default frame and ask getInfoContents for the content.
        return(null);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getInfoContents(Marker marker) {
        // The popup is inflated once and reused, so every marker rewrites the same three child
        // views.
        if (popup == null) {
            popup=inflater.inflate(R.layout.popup, null);
        }

        TextView tv=(TextView)popup.findViewById(R.id.title);
        tv.setText(marker.getTitle());
        tv=(TextView)popup.findViewById(R.id.snippet);
        tv.setText(marker.getSnippet());
        ImageView iv = (ImageView) popup.findViewById(R.id.icon);

        // Marker ids map to decimal string indexes into responseNearMe; an unknown marker gives
        // null and parseInt throws.
        int arrIndex = Integer.parseInt(markersAndObjects.get(marker.getId()));
        String tempURL = appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",context),responseNearMe.get(arrIndex).get("biz_icon")),responseNearMe.get(arrIndex).get("biz_icon"));
        iv.setTag(tempURL);
        // Image errors are only printed, so the window still appears with its text.
        try {
            imageLoader.DisplayImage(tempURL, context, iv, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 50, 50, true);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return(popup);
    }
}
