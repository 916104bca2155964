/*
 * Builds a custom form on screen and submits it. The form id, and optionally the id of
 * already-filled data, come from the arguments and are passed to formsManager.getFieldsFromServer.
 * The GET_FIELDS reply reaches getResponse, which parses the JSON and adds one view per supported
 * field type to scrollLayout. The activity-level save button collects the values through
 * formsManager.saveForm and posts them with apiClass under SAVE_FORM; the reply reaches getJSON,
 * which thanks the user and navigates back. The save bar is shown in onResume only for a new form
 * and hidden again in onPause, and the bottom bar is switched to match when layoutID is "1".
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.geo.mapsv2.MapFragment;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.VariationMatrixObject;
import com.biz.dataManagement.VariationObject;
import com.google.android.gms.maps.GoogleMap;
import com.models.formsManager;
import com.talnonor.R;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomForms_Fragment extends extendBaseFragment implements View.OnClickListener, formsManager.OnTaskComplete {
	ViewGroup mainViewGroup;
	LinearLayout.LayoutParams	layoutParams;
	String       formId;
	/**
	 * "0" means a new form. Any other value loads existing data, and every field is then marked
	 * with setViewForm(true).
	 */
	String       formDataId = "0";


	private GoogleMap mMap;
	MapFragment mMapFragment;

	private VariationMatrixObject masterMatrix;
	private VariationMatrixObject tempMatrix;
	View mapScrollView;

	FragmentManager fm;

	// Audio
	ProgressBar playSeekBar;
	ImageView playStroke;
	boolean playerStarts=true;
	ImageView buttonPlay,buttonStopPlay;


	myWebViewClient mWebViewClient;

	String mColor = "FFFFFF";

	// user localization
	private Location location;

	TextView btn_addToChart;

	VariationObject selectedAttributes = new VariationObject();
	HashMap<String, String> validAttrValues = new HashMap<String, String>();

	LinearLayout scrollLayout;

	// data array
	ArrayList<PTField> fieldsList = new ArrayList<>();
	ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();
	ArrayList<PTBizLevelData> selectedProductArray = new ArrayList<>();

	PTBizLevelData selectedProduct = new PTBizLevelData();
	float productPrice = 0;
	float productPriceVariants = 0;
	int run = 1;
	int elementPosition = 0;
	boolean expandable = true;


	private static final int GET_FIELDS = 1;
	private static final int SAVE_FORM = 2;

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.frame_form, container, false);

		mainViewGroup = container;
		mainLayout = view;
		activity = (Activity) view.getContext();
		myInflater = inflater;

		db = new dbUtils(activity);


		showNested(false);

		Bundle extras = getArguments();
		// The fragment needs arguments containing row_id; a missing form_data_id leaves formDataId
		// at "0".
		formId = extras.getString("row_id");
		if(extras.containsKey("form_data_id")){
			formDataId = extras.getString("form_data_id");
		}


		(((LinearLayout) getActivity().findViewById(R.id.saveMainLayout))).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

		scrollLayout = (LinearLayout) mainLayout.findViewById(R.id.main_scroll);
		// Resize mode lets the window shrink when the keyboard opens, and KeyboardUtil is enabled
		// on the scroll layout the fields are added to.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		KeyboardUtil form_keyboardUtil = new KeyboardUtil(getActivity(), scrollLayout);
		form_keyboardUtil.enable();

		TextView btnSave = ((TextView) getActivity().findViewById(R.id.btnSaveMainLayout));
		// The save button's background must be a GradientDrawable for this cast, and its fill is
		// recoloured with theme color 5.
		GradientDrawable drawButton = (GradientDrawable) btnSave.getBackground();
		drawButton.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
		btnSave.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
		btnSave.setText(getResources().getString(R.string.menu_label_226));
		// The fragment itself handles the save click in onClick.
		btnSave.setOnClickListener(this);

		// Get arguments
		fillBundele();

		// call fill info
		fillInfo();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSaveMainLayout:
				// Prevent double click
				v.setClickable(false);

				// The button was made unclickable just above. Every path here makes it clickable
				// again, either directly or in getJSON once the save reply arrives.
				if(appHelpers.isOnline(getContext())) {

					((extendLayouts) getActivity()).showPB("");

					// Close keyboard
					appHelpers.closeKeyboard(getActivity().getSystemService("input_method"), v.getWindowToken());
					// Create JSON with form data

					String response =  new formsManager(getActivity(), this).saveForm(scrollLayout, fieldsList);

					// saveForm returns "-1" when required fields are empty. In that case nothing
					// is sent, and the button and progress indicator are reset.
					if(!response.equals("-1")) {
						// The fragment is the apiClass listener, so the server reply comes to
						// getJSON. The arguments are the endpoint URL built from the stored base
						// URL, the business id and the form JSON.
						apiClass callApi = new apiClass(SAVE_FORM, CustomForms_Fragment.this, getContext());

						// Server api call
						callApi.execute(
								String.format("%s/api/user_forms.php?action=%s&formid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), "saveCustomForm",  formId, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
								BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
								response
						);
					}else{
						v.setClickable(true);
						((extendLayouts) getActivity()).closePB();
						appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
					}




				}else{
					// nothing to do emit error
					v.setClickable(true);
					appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
				}

				break;
		}

	}

	private void fillInfo() {
		setMainLabel(biz_mod_mod_name);

		// The reply is delivered to getResponse with the GET_FIELDS group.
		new formsManager(getActivity(), this).getFieldsFromServer(formId, formDataId);



	}

	private void fillList(JSONObject formInfo) {
		// fill fields
		TextView headerLabel = (TextView) mainLayout.findViewById(R.id.headerText);
		// setBreakStrategy exists only from API 23, so older devices keep the default line
		// breaking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			headerLabel.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
		}
		headerLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		TextView descriptionLabel = (TextView) mainLayout.findViewById(R.id.descriptionText);
		descriptionLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		// A JSON error is only printed. If "fields" is missing, fieldsList keeps its previous
		// value, which is empty at first, so no fields are added.
		try {

			fieldsList = formsManager.getFields(formInfo.getJSONArray("fields"));

			headerLabel.setText(formInfo.getString("header"));
			descriptionLabel.setText(formInfo.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// add fields to main screen
		formsManager fM = new formsManager(getActivity(), this);

		for (PTField ptField : fieldsList) {
			// overwrite view for in case edit form is called

			if(!formDataId.equals("0")){
				// Applied to every field whenever existing data is being shown, before its view is
				// built.
				ptField.setViewForm(true);
			}

			// Chooses the builder by type string. DATE is the only type that also receives this
			// fragment. Any other type, including one in different letter case, adds nothing.
			switch (ptField.getType()) {
				case "TEXT":
					scrollLayout.addView(fM.addTextField(ptField));
					break;

				case "PARAGRAPH":
					scrollLayout.addView(fM.addBigField(ptField));
					break;

				case "CHECKBOX":
					scrollLayout.addView(fM.addCheckBoxField(ptField));
					break;

				case "DATE":
					scrollLayout.addView(fM.addDateField(ptField, this));
					break;


				case "COMBO":
					scrollLayout.addView(fM.addComboField(ptField));
					break;

				default:
					// do nothing
					break;
			}

		}


			((extendLayouts) getActivity()).closePB();

	}



	@Override
	public void getResponse(int groupId, Object result) {
		// Other group ids are ignored. The result's toString must be a JSON object, or the error
		// is only printed and no fields appear.
		if (groupId == GET_FIELDS) {
			try {
				JSONObject formInfo = new JSONObject(result.toString());
				fillList(formInfo);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

// POST RESPONSE
	@Override
	public void getJSON(int groupId, String result) {
		// The progress indicator is closed for any group id, and the SAVE_FORM branch closes it
		// again.
		super.getJSON(groupId, result);

		((extendLayouts) getActivity()).closePB();

			if (groupId == SAVE_FORM) {
				// Re-enables the save button that onClick disabled.
				getActivity().findViewById(R.id.btnSaveMainLayout).setClickable(true);
			    ((extendLayouts) getActivity()).closePB();
				appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getActivity().getString(R.string.thank_you_filling_form), "error", false);
				((extendLayouts) getActivity()).globalGoBack(true);

			}

	}


	public void onPause() {
		// Hides the activity's save bar whenever the fragment pauses. The bottom bar comes back
		// only in layout "1", matching onResume.
		getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
		if (((extendLayouts) getActivity()).layoutID.equals("1")) {
			showBottomBar();
		}
		super.onPause();
	}

	public void onResume() {
			// Only a new form shows the save bar. For existing data it stays as it was, and
			// onPause hides it.
			if(formDataId.equals("0")) {
				getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.VISIBLE);
				if (((extendLayouts) getActivity()).layoutID.equals("1")) {

					hideBottomBar();
				}
			}

		super.onResume();
	}




}
