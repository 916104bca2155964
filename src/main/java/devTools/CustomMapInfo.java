/*
 * Fills the inner part of Google Maps marker info windows for nearby businesses. The map keeps its
 * default window frame and asks this adapter for the view inside it, which shows the marker's
 * title and snippet plus a business icon. The marker's id is looked up in a shared map to find its
 * row in the near-me list. That row's icon name then builds the image URL handed to the image
 * loader.
 */
package devTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.talnonor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomMapInfo implements GoogleMap.InfoWindowAdapter {

    private View popup=null;
    private LayoutInflater inflater=null;
    private ArrayList<HashMap<String, String>> responseNearMe;
	private HashMap<String, String> markersAndObjects;
    private myImageLoader imageLoader;
    private Activity context;

    public CustomMapInfo(LayoutInflater inflater, ArrayList<HashMap<String, String>> responseNearMe, HashMap<String, String> markersAndObjects, Activity context) {
        this.inflater = inflater;
        this.responseNearMe=responseNearMe;
		this.markersAndObjects = markersAndObjects;
        imageLoader=new myImageLoader(context);
        this.context=context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map draw its default frame and then call getInfoContents for
        // the inner view.
        return(null);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getInfoContents(Marker marker) {
        // One popup is inflated lazily and reused for every marker, so each call overwrites the
        // title, snippet and icon.
        if (popup == null) {
            popup=inflater.inflate(R.layout.popup, null);
        }

        TextView tv=(TextView)popup.findViewById(R.id.title);
        tv.setText(marker.getTitle());
        tv=(TextView)popup.findViewById(R.id.snippet);
        tv.setText(marker.getSnippet());
        ImageView iv = (ImageView) popup.findViewById(R.id.icon);

        // The stored value is a decimal string index into responseNearMe; a marker with no entry
        // yields null, and parseInt throws.
        int arrIndex = Integer.parseInt(markersAndObjects.get(marker.getId()));
        String tempURL = appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",context),responseNearMe.get(arrIndex).get("biz_icon")),responseNearMe.get(arrIndex).get("biz_icon"));
        iv.setTag(tempURL);
        try {
            // The icon is cached under a folder named after the current business id and loaded at
            // 50 by 50.
            imageLoader.DisplayImage(tempURL, context, iv, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 50, 50, true);
        }catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        return(popup);
    }
}
