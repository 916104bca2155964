/*
 * Lets the user attach one file and enter a required description, then uploads both. The attach
 * button opens the system picker. onActivityResult turns the picked URI into a path, extension and
 * display name. addFileToUi checks the extension against a fixed list and shows a single file row.
 * The save button sends the base64 content through documentsManager. getResponse then saves the
 * returned document, adds it to the PersonalZone fragment and goes back. The fields filePath,
 * fileExtention, fileName and returnUri hold the current selection from picking to saving.
 * onCreateView shows activity-level save and attach controls and hides bars, and onDetach reverses
 * this.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTDocumentObject;
import com.global.globalConstants;
import com.models.documentsManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class Add_Document_Fragment extends extendBaseFragment implements View.OnClickListener, documentsManager.OnTaskComplete {

    EditText textBox;
    LinearLayout fileWrapper;
    /**
     * URI of the accepted pick, passed with filePath to getFileBinary. It is put back to the
     * earlier URI when a newer pick is rejected.
     */
    Uri returnUri;
    /**
     * An empty fileName means no file has been accepted yet, which the save handler treats as a
     * missing required field.
     */
    String filePath = "", fileExtention = "", fileName = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.layout_add_document, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;

        imageLoader = new myImageLoader(activity);

        fillBundele();
        getArguments();
        showNested(false);
        hideAppBar();
        fillView();
        return mainLayout;
    }


    /**
     * Most of what it touches belongs to the host activity rather than mainLayout, so these
     * changes outlive the fragment unless onDetach undoes them.
     */
    private void fillView() {
        setMainLabel(biz_mod_mod_name);
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.imgButtonAttach).setVisibility(View.VISIBLE);
        // The bottom bar is hidden only when the activity's layoutID is "1"; onDetach applies the
        // same test to show it again.
        if (((extendLayouts) getActivity()).layoutID.equals("1")) {
            hideBottomBar();
        }
        hideTopMenuButtons();
        getActivity().findViewById(R.id.rightButtons).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.layoutImgChart).setVisibility(View.GONE);

        textBox = (EditText) mainLayout.findViewById(R.id.textBox);
        TextView textLabel = (TextView) mainLayout.findViewById(R.id.textLabel);
        TextView textReq = (TextView) mainLayout.findViewById(R.id.textReq);
        TextView textLabelAtt = (TextView) mainLayout.findViewById(R.id.textLabelAtt);
        TextView textReqAtt = (TextView) mainLayout.findViewById(R.id.textReqAtt);
        fileWrapper = (LinearLayout) mainLayout.findViewById(R.id.fileWrapper);

        textReq.setText("*");
        textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        textReqAtt.setText("*");
        textReqAtt.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));


        textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        textLabelAtt.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        textBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()),
                PorterDuff.Mode.SRC_IN);

        // The save button lives in the activity, and its background must be a GradientDrawable for
        // this cast to succeed. This fragment handles clicks for both it and the attach button.
        TextView button = ((TextView) getActivity().findViewById(R.id.btnSaveMainLayout));
        final GradientDrawable bgShape = (GradientDrawable) button.getBackground();
        bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        button.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        button.setText(getResources().getString(R.string.menu_label_226));
        button.setOnClickListener(this);
        getActivity().findViewById(R.id.imgButtonAttach).setOnClickListener(this);
        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Expects value as {path, extension, display name}. With null, the current selection and UI
     * are left as they are.
     */
    private void addFileToUi(String[] value) {


        if (value != null) {
            // filePath, fileExtention and fileName are assigned before the extension is checked. A
            // rejected file has them set back to the previous selection's values.
            String oldPath = filePath, oldExtention = fileExtention, oldName = fileName;
            filePath = value[0];
            fileExtention = value[1];
            // Spaces and plus signs become underscores after URL-decoding. "my report+1.pdf" is
            // stored as "my_report_1.pdf" and shown as "my report 1.pdf".
            fileName = Uri.decode(value[2]).replace(" ", "_");
            fileName = fileName.replace("+", "_");

            boolean canUpload;
            // String switch matching is case-sensitive, so an extension such as "PDF" falls to
            // default and is rejected.
            switch (fileExtention) {
                case "xlsx":
                case "xls":
                case "doc":
                case "docx":
                case "pdf":
                case "gif":
                case "png":
                case "jpg":
                case "jpeg":
                    canUpload = true;
                    break;
                default:
                    canUpload = false;
                    break;
            }

            if (canUpload) {

                // Clearing first keeps at most one file row, and an accepted pick replaces the
                // earlier one.
                fileWrapper.removeAllViews();

                View viewFile = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.element_file), null);

                final LinearLayout file = (LinearLayout) viewFile.findViewById(R.id.singleFileWrapper);
                ImageView imgFile = (ImageView) viewFile.findViewById(R.id.icon);
                TextView txtFileName = (TextView) viewFile.findViewById(R.id.txtFileName);
                txtFileName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                txtFileName.setText(fileName.replace("_", " "));

                GradientDrawable background = (GradientDrawable) file.getBackground();
                background.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                background.setColor(Color.TRANSPARENT);
                int drawableResourceId;
                // Two-step mapping: the extension gives an index from 0 to 8, and the index picks
                // a drawable name. xls and xlsx share xls_file, doc and docx share doc_file, and
                // the four image types share img_file.
                switch (fileExtention) {

                    case "xlsx":
                        drawableResourceId = 0;
                        break;
                    case "xls":
                        drawableResourceId = 1;
                        break;
                    case "doc":
                        drawableResourceId = 2;
                        break;
                    case "docx":
                        drawableResourceId = 3;
                        break;
                    case "pdf":
                        drawableResourceId = 4;
                        break;
                    case "gif":
                        drawableResourceId = 5;
                        break;
                    case "png":
                        drawableResourceId = 6;
                        break;
                    case "jpg":
                        drawableResourceId = 7;
                        break;
                    case "jpeg":
                        drawableResourceId = 8;
                        break;
                    default:
                        drawableResourceId = -1;
                        break;
                }
                switch (drawableResourceId) {
                    case 0:
                    case 1:
                        drawableResourceId = activity.getResources().getIdentifier("xls_file", "drawable", activity.getPackageName());

                        break;
                    case 2:
                    case 3:
                        drawableResourceId = activity.getResources().getIdentifier("doc_file", "drawable", activity.getPackageName());

                        break;
                    case 4:
                        drawableResourceId = activity.getResources().getIdentifier("pdf_file", "drawable", activity.getPackageName());

                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        drawableResourceId = activity.getResources().getIdentifier("img_file", "drawable", activity.getPackageName());
                        break;
                    default:
                        drawableResourceId = 0;
                        break;
                }
                // getIdentifier returns 0 when no drawable has that name, and the icon is then
                // left without a background.
                if(drawableResourceId !=0)
                {
                    imgFile.setBackgroundResource(drawableResourceId);
                }

                fileWrapper.addView(viewFile);

            } else {
                // A rejected pick leaves the earlier accepted file in place and only shows a
                // format error.
                filePath = oldPath;
                fileExtention = oldExtention;
                fileName = oldName;
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.wrong_file_format), "error", false);
            }
        }
    }

    @Override
    public void onDetach() {
        showTopMenuButtons();
        showAppBar();
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.imgButtonAttach).setVisibility(View.GONE);
        if (((extendLayouts) getActivity()).layoutID.equals("1")) {
            showBottomBar();
        }

        if (BizInfo.BizProperty.isAccept_payments()) {
            getActivity().findViewById(R.id.layoutImgChart).setVisibility(View.VISIBLE);
        }

        super.onDetach();
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imgButtonAttach) {

            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {


                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf", "application/vnd.ms-excel", "application/msword",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
                startActivityForResult(Intent.createChooser(intent, getActivity().getResources().getString(R.string.choose_file)), globalConstants.SELECT_FILE);

            } else {
                // Without permission, this tap only requests it and shows a toast; the user must
                // tap attach again.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
                Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
            }
        }

        if (v.getId() == R.id.btnSaveMainLayout) {
            if (appHelpers.isOnline(getContext())) {

                String text = textBox.getText().toString().trim();
                // Both a non-blank description and an accepted file are required. "   " counts as
                // blank after trim.
                if (text.isEmpty() || fileName.isEmpty()) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.fill_required_fields), "error");
                } else {
                    // The button stays disabled while the upload is pending. It is re-enabled when
                    // encoding fails or when getResponse receives id 87.
                    v.setClickable(false);
                    ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.uploading));
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    appHelpers.closeKeyboard(imm, v.getWindowToken());
                    // Reads the file from filePath and returnUri. A null result is treated as
                    // unreadable: progress closes, the button is re-enabled and a format error is
                    // shown.
                    String base64File = documentsManager.getFileBinary(filePath, returnUri);
                    if (base64File == null) {
                        ((extendLayouts) getActivity()).closePB();
                        v.setClickable(true);
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.wrong_file_format), "error", false);
                        return;
                    }

                    com.models.documentsManager dm = new documentsManager(getActivity(), this);
                    dm.sendDocument(base64File, fileName, text);
                }
            } else {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.no_internet), "error");
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the picker leaves the current selection
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case globalConstants.SELECT_FILE:
                    Uri uri = data.getData();
                    try {
                        String mime = getContext().getContentResolver().getType(uri);
                        // Kept so that a rejected pick can restore the URI of the last accepted
                        // file.
                        Uri previousUri = returnUri;
                        returnUri = data.getData();
                        String path, displayName;
                        String URIUrl = returnUri.getScheme();
                        // For "file" URIs, documentsManager supplies the path at index 0 and the
                        // display name at index 2. Other schemes need a MIME type from the
                        // resolver and stop with a format error when there is none.
                        if (URIUrl.equals("file")) {
                            String[] fileData = com.models.documentsManager.getFileDataFromUri(returnUri);
                            path = fileData[0];
                            displayName = fileData[2];
                        } else {
                            if (mime == null) {
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                        getResources().getString(R.string.wrong_file_format), "error", false);
                                return;
                            }
                            // Name and path come from the provider's row. If no "path" column
                            // exists (index -1), the path is resolved through appHelpers.getPath.
                            Cursor returnCursor = getContext().getContentResolver().query(returnUri, null, null, null, null);
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            int fileLoc = returnCursor.getColumnIndex("path");

                            returnCursor.moveToFirst();
                            displayName = returnCursor.getString(nameIndex);
                            Long.toString(returnCursor.getLong(sizeIndex));
                            if (fileLoc == -1) {
                                path = appHelpers.getPath(getContext(), uri);
                            } else {
                                path = returnCursor.getString(fileLoc);
                            }

                            returnCursor.close();
                        }
                        try {
                            // FilenameUtils takes the text after the last dot: "scan.final.pdf"
                            // gives "pdf". A name without a dot gives "", which the check rejects.
                            String extension = FilenameUtils.getExtension(displayName);
                            addFileToUi(new String[]{path, extension, displayName});
                            // addFileToUi resets fileExtention when it rejects a file. A mismatch
                            // here therefore marks a rejected pick and restores previousUri.
                            if (!extension.equals(fileExtention)) {
                                returnUri = previousUri;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }

    @Override
    public void getResponse(int responseId, Object response) {
        ((extendLayouts) getActivity()).closePB();
        // Only response id 87 is handled. The progress bar is closed above for every id.
        if (responseId == 87) {
            try {
                JSONObject jsonRespond = new org.json.JSONObject(response.toString());
                // Re-enabled before branching, so the user can retry after a server-side error.
                getActivity().findViewById(R.id.btnSaveMainLayout).setClickable(true);
                // Compares the raw value to the string "0", so only a JSON string "0" takes the
                // error branch. The message field there names a string resource, looked up with
                // getIdentifier.
                if (jsonRespond.get("code").equals("0")) {
                    int resID = getActivity().getResources().getIdentifier(jsonRespond.getString("message"), "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(resID), "error", false);
                } else {
                    // On success, the returned data object is converted, stored locally and handed
                    // to the fragment tagged "PersonalZone" before navigating back.
                    PTDocumentObject document = documentsManager.getDocumentFromJson(jsonRespond.getJSONObject("data"));
                    documentsManager.saveDocumentToDB(document);
                    PersonalZone_Fragment frag = (PersonalZone_Fragment) getActivity().getSupportFragmentManager().findFragmentByTag("PersonalZone");
                    frag.addNewDocument(document);
                    ((extendLayouts) getActivity()).globalGoBack(true);
                }

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
