/*
 * Adapts a JSON array of row objects to a spinner. Each row supplies an id field and a display
 * field, both named by the caller. Every row shows its display text in a custom asset font. A row
 * whose id is "0" is shown in a lighter gray than the others. The row's id is stored as a tag on
 * the row layout so callers can read it back.
 */
package devTools;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talnonor.R;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
    private Context activity;
    private JSONArray rows;
    private Typeface font;
    private String idField;
    private String valField;

    public CustomSpinnerAdapter(Context act, JSONArray rowArray, String idFieldVal, String valFieldVal){
        this.rows = rowArray;
        this.activity = act;
        // The font is loaded from assets once here and shared by every row view.
        this.font = Typeface.createFromAsset(this.activity.getAssets(), "fonts/avantgargotitctregular.ttf");
        this.idField = idFieldVal;
        this.valField = valFieldVal;
    }

    @Override
    public int getCount()
    {
        return this.rows.length();
    }

    @Override
    public Object getItem(int i)
    {
        try
        {
            // Returns the row's JSONObject, or null with a log entry if the index holds no object.
            return this.rows.getJSONObject(i);
        }
        catch (JSONException e)
        {
            Log.e("error", e.getMessage());
            return null;
        }
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, since rows carry their own id field inside the JSON.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; only a missing one is inflated from the layout.
        // BaseAdapter's drop-down view also comes from this method.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_spinner_item_text, parent, false);
        }
        // Get text view object
        TextView tv = (TextView) convertView.findViewById(R.id.text1);
        tv.setTypeface(this.font);

        LinearLayout tempLayout = (LinearLayout) convertView.findViewById(R.id.spinnerElement);
        try {
            // Backslash-escaped quotes are unescaped: It\'s becomes It's, and \" becomes ".
            tv.setText(this.rows.getJSONObject(position).getString(this.valField).replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
            if(this.rows.getJSONObject(position).getString(this.idField).equals("0")){
                tv.setTextColor(ContextCompat.getColor(this.activity, R.color.subMenuGray));
            }else{
                tv.setTextColor(ContextCompat.getColor(this.activity, R.color.talnonorGray));
            }
            // The id string is kept on the layout tag, not on the text view.
            tempLayout.setTag(this.rows.getJSONObject(position).getString(this.idField));
        } catch (JSONException e) {
            // A row missing either field keeps whatever text and tag its recycled view had.
            Log.e("error", e.getMessage());
        }
        return convertView;
    }
}
