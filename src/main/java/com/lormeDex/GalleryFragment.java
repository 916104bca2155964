/*
 * Shows a module level's images as a draggable three-column admin grid where the user can reorder,
 * multi-delete and add photos from the camera or gallery. onCreateView wires the Add and Delete
 * menu items and either asks composerManager for the level rows or reuses the cached levelList;
 * getResponse(int, Object) handles its replies, rebuilding the grid, applying deletions or ending
 * an upload batch. Adding runs from the chooser intent through onActivityResult, which collects
 * URIs, to uploadImages, which decodes them on a background thread and signals mainHandler.
 * mainHandler then calls uploadToGoogle, whose GoogleStorage callbacks arrive in getResponse(int,
 * JSONObject) and save each uploaded URL as a new level row. finishedImages, totalBites,
 * totalUploaded and position are the shared batch state for this flow.
 */
package com.lormeDex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminListAdapter;
import com.biz.dataManagement.PTBizLevelData;
import com.jaltaTix.Slider;
import com.global.OnBackPressedListener;
import com.global.globalConstants;
import com.models.bizManager;
import com.models.composerManager;
import com.talnonor.R;
import com.woxthebox.draglistview.DragListView;

import devTools.GoogleStorage;
import devTools.appHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends extendAdminFragment implements View.OnClickListener, composerManager.OnTaskComplete, OnBackPressedListener, GoogleStorage.OnGoogleComplete
{
  /**
   * Drag-capable grid found in the inflated layout; fillList gives it its layout manager, adapter
   * and listeners.
   */
  DragListView list;
  ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
  AdminListAdapter adapter = null;
  /**
   * Rows shown in the grid. The field outlives view recreation, so onCreateView can reuse it
   * unless the activity's formeSaved flag asks for a reload. Rows flagged isToDelete are removed
   * locally only after the server confirms a delete.
   */
  ArrayList<PTBizLevelData> levelList;
  composerManager cm;
  //---------------   variables to send to fragments
  int mod_id = 0, parent = 0, level = 1;
  String modName = "";
  //---------------   Multiple images
  ArrayList<Uri> imagesToUpload;
  /**
   * Decoded bitmaps in decode order. A URI that fails to decode fills no slot, so the array ends
   * in nulls that uploadToGoogle skips.
   */
  Bitmap[] images;
  /**
   * Batch counter: -1 means no batch; a new selection sets it to 0; each decode failure and each
   * upload result adds one. When it equals imagesToUpload.size() the batch is over. Example: 3
   * URIs, one fails to decode (1), two uploads report back (3), and 3 == 3 closes the dialog and
   * reloads the list.
   */
  int finishedImages = -1;
  //---------------   Upload progress
  double totalBites = 0, totalUploaded = 0;
  /**
   * Built with the looper of the thread creating the fragment, so messages from the decoding
   * thread in uploadImages are handled there, where the dialog is updated and uploads start.
   */
  private final mainHandler handler = new mainHandler(this);
  /**
   * Receives this fragment as its callback, so upload progress and results arrive through
   * getResponse(int, JSONObject).
   */
  GoogleStorage gs = new GoogleStorage(this);
  /**
   * Next free slot in images while decoding; mainHandler also passes it to the progress dialog
   * after each decoded image.
   */
  int position = 0;
  private ProgressDialog pd;

  public GalleryFragment()
  {
    // Required empty public constructor
  }

  /**
   * Without arguments the defaults stay: mod_id 0, parent 0, level 1.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if(bundle != null)
    {
      mod_id = bundle.getInt("mod_id");
      modName = bundle.getString("mod_name");
      parent = bundle.getInt("parent");
      level = bundle.getInt("level");
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.admin_preview_drag_fragment, container, false);
    super.onCreateView(inflater, container, savedInstanceState);
    cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData, this);
    ((MyApp) getActivity()).setInnerFragmetUI(false, true);
    ((MyApp) getActivity()).showFinalLabel(modName);
    ((MyApp) getActivity()).hideOptionMenu();
    ((MyApp) getActivity()).showFAB();
    setSpaceHeight();
    ((MyApp) getActivity()).mAdd.setVisible(true);
    //--------   Change "Add" button color
    Drawable drawableAdd = ((MyApp) getActivity()).mAdd.getIcon();
    if(drawableAdd != null)
    {
      // mutate() gives this icon its own drawable state, so the color filter does not tint other
      // users of the same shared drawable.
      drawableAdd = drawableAdd.mutate();
      drawableAdd.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
      ((MyApp) getActivity()).mAdd.setIcon(drawableAdd);
    }
    //--------   Change "Delete" button color
    Drawable drawableDelete = ((MyApp) getActivity()).mDelete.getIcon();
    if(drawableDelete != null)
    {
      drawableDelete = drawableDelete.mutate();
      drawableDelete.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
      ((MyApp) getActivity()).mDelete.setIcon(drawableDelete);
    }
    //------   OnCLick behavior for "add button"
    ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @SuppressLint("RestrictedApi")
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        boolean permissionsNeeded = false;
        //--------   Android M request permisions
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
          // The chooser offers both camera and gallery, so both permissions are needed; missing
          // either one requests both together.
          if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
          {
            // The request is handled in onRequestPermissionsResult, which opens the chooser
            // once permission is granted.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, globalConstants.STORAGE_AND_CAMERA);
            permissionsNeeded = true;
          }
        }
        if(!permissionsNeeded)
        {
          // Request code 2 is the one onActivityResult checks to handle the picked or captured
          // images.
          startActivityForResult(getPickImageChooserIntent(), 2);
        }
        return false;
      }
    });
    //------   OnCLick behavior for "delete button"
    ((MyApp) getActivity()).mDelete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @SuppressLint("RestrictedApi")
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        // Gathers the row ids the adapter flagged with isToDelete; nothing flagged only shows an
        // error message.
        boolean hasSelected = false;
        List<String> elementsToDelete = new LinkedList<String>();
        for(PTBizLevelData item_ld : levelList)
        {
          if(item_ld.isToDelete())
          {
            hasSelected = true;
            elementsToDelete.add(String.valueOf(item_ld.getLd_row_id()));
          }
        }
        if(!hasSelected)
        {
          appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_photos), "error", false);
        }
        else
        {
          // Ids go to the server as one comma-separated string; rows 4 and 9 become "4,9".
          final String finalElementsToDelete = StringUtils.join(elementsToDelete, ",");
          //--------   Create Confirm dialog
          new AlertDialog.Builder(getActivity())
              .setTitle(getActivity().getResources().getString(R.string.delete_photos))
              .setMessage(getActivity().getResources().getString(R.string.confirm_delete_photos))
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  ((MyApp) getActivity()).showPB("");
                  // The outcome comes back through getResponse with from == 305.
                  cm.deleteMultiElement(finalElementsToDelete, mod_id);
                }
              })
              .setNegativeButton(android.R.string.no, null).show();
        }
        return false;
      }
    });
    //------   Set the list
    list = (DragListView) view.findViewById(R.id.listBtnList);
    // Fetches from the server when nothing is cached or when formeSaved says the data changed;
    // otherwise it rebuilds the grid from the rows already held.
    if(levelList == null || ((MyApp) getActivity()).formeSaved)
    {
      ((MyApp) getActivity()).showPB("");
      // The rows arrive in getResponse with from == 301, which calls fillList.
      cm.getLevelData(mod_id, parent);
    }
    else
    {
      fillList();
    }
    ((MyApp) getActivity()).cleanEmptyElements = true;
    return view;
  }

  /**
   * Builds a new adapter over the current levelList on each call, then sets up the grid, drag and
   * scroll listeners. It closes the progress bar the caller opened.
   */
  private void fillList()
  {
    showNoRecords();
    adapter = new AdminListAdapter(getActivity(), levelList, R.id.dragImage, false, new AdminListAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(PTBizLevelData item, int pos, String action)
      {
        // The adapter uses negative positions as signals: -1 reports a deleted element, and -2
        // passes a message in action.
        if(pos == -1)
        {
          appHelpers.showSnackBar(view, getResources().getString(R.string.element_deleted));
        }
        else if(pos == -2)
        {
          // action is tried as the name of a string resource; getIdentifier returns 0 when none
          // exists, and then the raw text is shown.
          int resID = getActivity().getResources().getIdentifier(action, "string", getActivity().getPackageName());
          appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resID != 0 ? getResources().getString(resID) : action, "error", false);
        }
        else
        {
          // A long click only reveals the Delete menu item; a normal click opens the image.
          if(action.equals("longClick"))
          {
            if(getActivity() != null)
            {
              ((MyApp) getActivity()).mDelete.setVisible(true);
            }
          }
          else
          {
            Bundle bundle = new Bundle();
            bundle.putInt("mod_id", mod_id);
            bundle.putString("mod_name", item.getLd_header());
            bundle.putInt("parent", item.getLd_row_id());
            bundle.putInt("level", level + 1);
            // Slider gets a one-image array built from the row's icon URL, with every
            // "talnonor-thumbs" replaced by "talnonor", and opens at index 0.
            final String[] sliderImgs = new String[]{item.getLd_icon().replace("talnonor-thumbs", "talnonor")};
            Intent slider = new Intent(getContext(), Slider.class);
            slider.putExtra("galleryImages", sliderImgs);
            slider.putExtra("galleryPosition", 0);
            startActivityForResult(slider, 1);
          }
        }
      }
    });
    adapter.appData = ((MyApp) getActivity()).appData;
    adapter.mod_id = mod_id;
    adapter.level = level;
    adapter.parent = parent;
    // Same element id that getResponse stamps on newly uploaded rows.
    adapter.element_id = 12;
    list.setLayoutManager(new GridLayoutManager(getContext(), 3));
    list.setAdapter(adapter, false);
    list.setCanDragHorizontally(true);
    //------------------   Change cube position
    list.setDragListListener(new DragListView.DragListListenerAdapter()
    {
      @Override
      public void onItemDragStarted(int position)
      {
        adapter.dragMode = true;
      }

      @Override
      public void onItemDragEnded(int fromPosition, int toPosition)
      {
        adapter.dragMode = false;
        // A drop in the same place saves nothing. A moved item sends the whole levelList order,
        // and only when the device is online.
        if(fromPosition != toPosition)
        {
          if(appHelpers.isOnline(getContext()))
          {
            cm.saveLevelData(levelList, mod_id, level, parent);
          }
          else
          {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

          }
        }
      }
    });
    list.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        // Offset 0 means the grid is scrolled to the top, so the shade is hidden there and shown
        // after any scroll down.
        if(recyclerView.computeVerticalScrollOffset() == 0)
        {
          hideShade();
        }
        else
        {
          displayShade();
        }
      }
    });
    // Because clipToPadding is off, items scroll through the top and bottom padding instead of
    // being cut off at its edge.
    list.getRecyclerView().setPadding(0, appHelpers.convertDpToPx(30), 0, appHelpers.convertDpToPx(50));
    list.getRecyclerView().setClipToPadding(false);
    ((MyApp) getActivity()).closePB();
  }

  private void showNoRecords()
  {
    TextView noRecords = (TextView) view.findViewById(R.id.noSearchResult);
    // Handles both null and empty lists by showing the no-records text and hiding the grid.
    if(levelList == null || levelList.size() == 0)
    {
      noRecords.setVisibility(View.VISIBLE);
      list.setVisibility(View.GONE);
    }
    else
    {
      noRecords.setVisibility(View.GONE);
      list.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adds one explicit intent per activity that handles image capture and per activity that handles
   * image GET_CONTENT. The system documents picker, when found, becomes the chooser's main intent;
   * otherwise the last collected intent does. The rest are shown as extra choices.
   */
  private Intent getPickImageChooserIntent()
  {
    //--------   Determine Uri of camera image to  save.
    Uri outputFileUri = getCaptureImageOutputUri(true);
    List<Intent> allIntents = new ArrayList<>();
    PackageManager packageManager = getActivity().getPackageManager();
    //--------   Collect all camera intents
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
    for(ResolveInfo res : listCam)
    {
      Intent intent = new Intent(captureIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(res.activityInfo.packageName);
      // Camera intents get the output file only when the external cache directory exists.
      if(outputFileUri != null)
      {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        intent.putExtra("return-data", true);
      }
      allIntents.add(intent);
    }
    //--------   Collect all gallery intents
    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
    galleryIntent.setType("image/*");
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      // Multi-select is requested only from API 18, where EXTRA_ALLOW_MULTIPLE exists.
      galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }
    List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
    for(ResolveInfo res : listGallery)
    {
      Intent intent = new Intent(galleryIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(res.activityInfo.packageName);
      allIntents.add(intent);
    }
    Intent mainIntent = allIntents.get(allIntents.size() - 1);
    for(Intent intent : allIntents)
    {
      if(intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity"))
      {
        mainIntent = intent;
        break;
      }
    }
    // Removed so the main intent is not listed a second time among the extra choices.
    allIntents.remove(mainIntent);
    //--------   Create a chooser from the main  intent
    Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
    //--------   Add all other intents
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
    return chooserIntent;
  }

  /**
   * Always points to the same file name in the external cache directory; returns null when that
   * directory is unavailable.
   */
  private Uri getCaptureImageOutputUri(boolean isPreClean)
  {
    Uri outputFileUri = null;
    File getImage = getActivity().getExternalCacheDir();
    if(getImage != null)
    {
      if(isPreClean)
      {
        File f = new File(getImage.getPath(), "pickImageResult.png");
        f.delete();
      }
      outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.png"));
    }
    return outputFileUri;
  }

  private void uploadImages()
  {
    // An empty selection does nothing, so no dialog is shown.
    if(imagesToUpload.size() > 0)
    {
      pd = new ProgressDialog(getContext());
      // Not cancelable, so the batch dialog stays until the counters close it.
      pd.setCancelable(false);
      pd.setMessage(getResources().getString(R.string.uploading));
      pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      pd.setProgress(0);
      pd.setMax(100);
      pd.show();
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // Decoding runs off the UI thread; results reach the UI only through handler messages 1
          // (one image done) and 2 (loop finished).
          images = new Bitmap[imagesToUpload.size()];
          position = 0;
          for(Uri uri : imagesToUpload)
          {
            try
            {
              // Each image is resized through appHelpers.resize with 2000 by 2000, then rotated by
              // its stored orientation so the upload shows upright.
              int rotation = appHelpers.getCameraPhotoOrientation(getContext(), uri);
              Bitmap image = appHelpers.resize(MediaStore.Images.Media.getBitmap(getActivity().
                  getContentResolver(), uri), 2000, 2000);
              if(rotation != 0)
              {
                image = appHelpers.RotateBitmap(image, rotation);
              }
              // Encodes the bitmap only to measure its byte size for the progress total; the
              // upload encodes it again from the bitmap.
              byte[] iba = gs.getFileDataFromBitmap(image);
              totalBites += iba.length;
              images[position] = image;
              position++;
              handler.sendEmptyMessage(1);
            }
            catch(IOException e)
            {
              e.printStackTrace();
              // A failed decode still counts toward finishedImages, so the batch can reach its end
              // count without that image.
              finishedImages++;
            }
          }
          // Sent even when every decode failed; uploadToGoogle then only closes the dialog.
          handler.sendEmptyMessage(2);
        }
      }).start();

    }
  }

  private void uploadToGoogle()
  {
    // Handles a batch already finished before any upload, such as every decode failing: 2 URIs, 2
    // failures, 2 == 2 dismisses the dialog.
    if(finishedImages == imagesToUpload.size())
    {
      finishedImages = -1;
      if(pd != null && pd.isShowing())
      {
        pd.dismiss();
      }
    }
    int index = 0;
    // Each non-null bitmap is uploaded on its own; results come back per image in getResponse(int,
    // JSONObject).
    for(Bitmap bm : images)
    {
      if(bm != null)
      {
        try
        {
          // The object name is the app id plus the current time in milliseconds offset by the
          // image's index in the batch, and the public URL is built from the same parts.
          String mays = Long.valueOf(System.currentTimeMillis() + index++).toString();
          String bucketName = "talnonor";
          String objectName = String.format("%s/%s.png", ((MyApp) getActivity()).appData.getAppId(), mays);
          String url = String.format("https://%s/%s/%s/%s.png", getString(R.string.talnonor_domain), bucketName, ((MyApp) getActivity()).appData.getAppId(), mays);
          gs.simpleUpload(bucketName, objectName, GoogleStorage.contentType.png, null, bm, url);
        }
        catch(Exception e)
        {
          // An exception for one image is logged and the loop goes on to the next.
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Undoes the activity UI changes made in onCreateView: label hidden, option menu shown, Add item
   * hidden.
   */
  @Override
  public void onDetach()
  {
    super.onDetach();
    ((MyApp) getActivity()).hideFinalLabel();
    ((MyApp) getActivity()).showOptionMenu();
    ((MyApp) getActivity()).mAdd.setVisible(false);
  }

  /**
   * composerManager callback; status is parsed as JSON text, and from selects the reply type.
   */
  @Override
  public void getResponse(int from, Object status)
  {
    if(from == 301)
    {
      if(getActivity() != null)
      {
        ((MyApp) getActivity()).closePB();
      }
      JSONObject response;
      JSONArray arrayToProcess;
      try
      {
        //--------   Rows data
        response = new JSONObject(status.toString());
        arrayToProcess = response.getJSONArray("data");
        // The "data" array becomes PTBizLevelData rows that replace levelList before the grid is
        // rebuilt.
        levelList = bizManager.getLevelFromJson(arrayToProcess);
        fillList();
      }
      catch(JSONException e)
      {
        e.printStackTrace();
      }
    }
    //------   Remove the id from list and set the list (Chack Dialog on OnClick del button)
    if(from == 305)
    {
      if(getActivity() != null)
      {
        ((MyApp) getActivity()).closePB();
      }
      try
      {
        JSONObject object = new JSONObject(status.toString());
        if(object.getString("code").equals("1"))
        {
          //--------   Apply changes to levelList
          int size = levelList.size();
          // Removes from the end so each removal leaves the indices still to visit unchanged. With
          // 4 rows flagged at 1 and 2, index 2 goes first and then 1; a forward loop would skip a
          // row.
          for(int i = size - 1; i >= 0; i--)
          {
            PTBizLevelData le = levelList.get(i);
            if(le.isToDelete())
            {
              levelList.remove(i);
            }
          }
          //--------  Adapter with new levelList
          ((MyApp) getActivity()).formeSaved = true;
          // false because this is not a back press, so fragmentPreventBack is left alone.
          cancelDeleteMode(false);
        }
        else
        {
          // On failure "data" holds either a string resource name or plain text, resolved the same
          // way as the adapter's -2 message.
          int resID = getActivity().getResources().getIdentifier(object.getString("data"), "string", getActivity().getPackageName());
          appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resID != 0 ? getResources().getString(resID) : object.getString("data"), "error", false);
        }
      }
      catch(JSONException e)
      {
        e.printStackTrace();
      }
    }
    if(from == 306)
    {
      // Once every image in the batch has been counted, the dialog closes and the rows are fetched
      // again, so new images show with their server ids.
      if(finishedImages == imagesToUpload.size())
      {
        finishedImages = -1;
        if(pd != null && pd.isShowing())
        {
          pd.dismiss();
        }
        cm.getLevelData(mod_id, parent);
      }
    }
  }

  /**
   * Acts only in delete mode: clears every flag, refreshes the grid and hides Delete. When called
   * for a back press it also sets the activity's fragmentPreventBack flag.
   */
  private void cancelDeleteMode(boolean fromFragment)
  {
    if(adapter.deleteMode)
    {
      adapter.deleteMode = false;
      adapter.clearDeleteStatus();
      adapter.notifyDataSetChanged();
      ((MyApp) getActivity()).mDelete.setVisible(false);
      if(fromFragment)
      {
        if(getActivity() != null)
        {
          ((MyApp) getActivity()).fragmentPreventBack = true;
        }
      }
    }
  }

  @Override
  public void doBack()
  {
    cancelDeleteMode(true);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    //--------   Image selected
    if(requestCode == 2)
    {
      ((MyApp) getActivity()).showPB("");
      // The selection is processed 1000 ms later on this thread's looper, with the progress bar
      // shown during the wait.
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          // Stays true when there is no result intent or when the intent's action is image
          // capture; the captured file in the cache directory is then used.
          boolean isCamera = true;
          imagesToUpload = new ArrayList<>();
          //----   Support multiple images
          if(data != null)
          {
            finishedImages = 0;
            if(data.getClipData() != null)
            {
              int count = data.getClipData().getItemCount();
              // More than 5 picked images rejects the whole selection; with 6 picked, none are
              // queued.
              if(count > 5)
              {
                ((MyApp) getActivity()).closePB();
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.max_photos_reached), "error", false);
              }
              else
              {
                for(int i = 0; i < count; i++)
                {
                  Uri imageUri = data.getClipData().getItemAt(i).getUri();
                  String mimeType = getActivity().getContentResolver().getType(imageUri);
                  // Only JPEG and PNG content types are queued; other files are dropped without a
                  // message.
                  if("image/jpeg".equals(mimeType) || "image/png".equals(mimeType))
                  {
                    imagesToUpload.add(imageUri);
                  }
                }
                isCamera = false;
              }
            }
            else if(data.getData() != null)
            {
              if(data.getData() != null)
              {
                boolean isCameraAction;
                String action = data.getAction();
                isCameraAction = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                if(!isCameraAction)
                {
                  Uri imageUri = data.getData();
                  String mimeType = getActivity().getContentResolver().getType(imageUri);
                  if("image/jpeg".equals(mimeType) || "image/png".equals(mimeType))
                  {
                    imagesToUpload.add(imageUri);
                  }
                  isCamera = false;
                }
              }
            }
          }
          if(isCamera)
          {
            Uri outputFileUri = getCaptureImageOutputUri(false);
            // length() is 0 for a missing file, so a cancelled capture, whose file was deleted
            // before the chooser opened, queues nothing.
            if(outputFileUri != null && new File(outputFileUri.getPath()).length() > 0)
            {
              finishedImages = 0;
              imagesToUpload.add(outputFileUri);
            }
            else
            {
              ((MyApp) getActivity()).closePB();
            }
          }
          ((MyApp) getActivity()).closePB();
          // Called even when nothing was queued; uploadImages then does nothing.
          uploadImages();
        }
      }, 1000);

    }
  }

  /**
   * GoogleStorage callback: 56 reports progress, and any other code is a finished upload.
   */
  @Override
  public void getResponse(int paramInt, JSONObject result)
  {
    if(paramInt == 56)
    {
      try
      {
        double bites = result.getDouble("step");
        totalUploaded += bites;
        // Progress is uploaded bytes over one percent of the total; with totalBites 400000 and
        // 100000 uploaded, percent is 4000 and status is 25.
        double percent = totalBites / 100;
        double status = totalUploaded / percent;
        //------  Progressbar percentage
        if(pd != null)
        {
          pd.setProgress((int) status);
        }
      }
      catch(JSONException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      //-----  Final Response
      String serverUrl = null;
      try
      {
        serverUrl = result.getString("serverUrl");
      }
      catch(JSONException e)
      {
        e.printStackTrace();
      }
      //------   Save level data with upload url
      if(serverUrl != null)
      {
        // Counted before the save, so the reply to the save sees this image among the finished
        // ones.
        finishedImages++;
        PTBizLevelData newLD = new PTBizLevelData();
        newLD.setLd_mod_id(mod_id);
        newLD.setLd_level_no(level);
        newLD.setLd_parent(parent);
        newLD.setMd_content(0);
        // Element id 12 matches the adapter's element_id set in fillList.
        newLD.setLd_element_id(12);
        newLD.setLd_icon(serverUrl);
        if(getActivity() != null)
        {
          ((MyApp) getActivity()).contentAdded = true;
          ((MyApp) getActivity()).cleanEmptyElements = false;
        }
        cm.saveLevelData(newLD);
      }
      else
      {
        // An upload with no serverUrl still counts, and if it is the last one the batch ends here
        // with a reload.
        finishedImages++;
        if(finishedImages == imagesToUpload.size())
        {
          finishedImages = -1;
          if(pd != null && pd.isShowing())
          {
            pd.dismiss();
          }
          cm.getLevelData(mod_id, parent);
        }
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if(requestCode == globalConstants.STORAGE_AND_CAMERA)
    {
      // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the request order; on
      // denial nothing opens.
      if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        startActivityForResult(getPickImageChooserIntent(), 2);
      }
    }
  }

  //-------   Handler for upload images
  private static class mainHandler extends Handler
  {
    /**
     * Weak reference, so queued messages do not keep the fragment alive; messages arriving after
     * it is collected are dropped.
     */
    private final WeakReference<GalleryFragment> myClassWeakReference;

    public mainHandler(GalleryFragment activity)
    {
      myClassWeakReference = new WeakReference<>(activity);
    }

    public void handleMessage(Message msg)
    {
      GalleryFragment myClass = myClassWeakReference.get();
      if(myClass != null)
      {
        // 1 moves the dialog to the current decode position; 2 starts uploadToGoogle on the
        // handler's thread.
        if(msg.what == 1)
        {
          myClass.pd.setProgress(myClass.position);
        }
        if(msg.what == 2)
        {
          myClass.uploadToGoogle();
        }
        super.handleMessage(msg);
      }
    }
  }
}
