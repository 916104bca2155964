/*
 * Shows the elements of one level of a module in a drag-to-reorder list and lets the user add,
 * open and reorder them. The mod_id, mod_name, parent and level arguments choose the level.
 * composerManager fetches it, and its reply (request code 301) is parsed by bizManager into
 * levelList, which fillList then displays. The add menu item opens EditElementFragment with a
 * Gson-encoded PTBizLevelData seeded with this level's mod_id, level and parent. It does this
 * directly when mod_id is 3 and through a popup menu for every other module. Tapping a row opens
 * the next level's fragment, or the Composer activity for rows of type "Info". Dropping a row in a
 * new position sends levelList back to the server through composerManager.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminListAdapter;
import com.biz.dataManagement.PTBizLevelData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.bizManager;
import com.models.composerManager;
import com.talnonor.R;
import com.woxthebox.draglistview.DragListView;

import devTools.appHelpers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RestrictedApi is suppressed because the popup code uses the support library's internal
 * MenuBuilder and MenuPopupHelper.
 */
@SuppressLint("RestrictedApi")
public class ListFragment extends extendAdminFragment implements View.OnClickListener, composerManager.OnTaskComplete {

    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    /**
     * Rows of the current level; null until the first successful reply, then replaced on each one.
     */
    ArrayList<PTBizLevelData> levelList;
    DragListView list;
    AdminListAdapter adapter = null;
    /**
     * These defaults apply only when there is no arguments bundle. Bundle.getInt returns 0 for a
     * missing key, so a bundle without "level" gives level 0, not 1.
     */
    int mod_id = 0, parent = 0, level = 1;
    String modName = "";
    /**
     * Created in onCreateView and used both to fetch the level and to save the new order after a
     * drag.
     */
    composerManager cm;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            mod_id = bundle.getInt("mod_id");
            modName = bundle.getString("mod_name");
            parent = bundle.getInt("parent");
            level = bundle.getInt("level");
        }
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view field is set before the super call; fillList, showNoRecords and the
        // messages all look up children through it.
        view = inflater.inflate(R.layout.admin_preview_drag_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // init composer manager
        cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData, ListFragment.this);

        // set fragment UI
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(modName);
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(true);
        final Drawable icon = ((MyApp) getActivity()).mAdd.getIcon();
        if (icon != null) {
            final Drawable iconCopy = icon.mutate(); // mutate so the tint isn't shared with other uses of the drawable
            iconCopy.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            (((MyApp) getActivity()).mAdd).setIcon(iconCopy);
        }

        (((MyApp) getActivity()).mAdd).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // For mod_id 3 no popup is shown: add always opens a new content entry (md_content
                // 1) under the create_content title.
                if (mod_id == 3) {
                    PTBizLevelData elementData = new PTBizLevelData();
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the PTBizLevelData type. The element travels to the
                    // editor as a JSON string under "element_data", not as a Serializable.
                    Type type = new TypeToken<PTBizLevelData>() {
                    }.getType();

                    elementData.setLd_mod_id(mod_id);
                    elementData.setLd_level_no(level);
                    elementData.setLd_parent(parent);
                    elementData.setMd_content(1);

                    String encodeData = gson.toJson(elementData, type);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.create_content));
                    bundle.putString("element_data", encodeData);

                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle);
                }
                else {
                    // Initializing a popup menu anchored to the add menu item
                    View v = getActivity().findViewById(((MyApp) getActivity()).mAdd.getItemId());
                    // The popup is anchored to the view found by the add menu item's id.
                    PopupMenu popup = new PopupMenu(getContext(), v, Gravity.END);
                    final String addPageLabel;
                    // The popup menu and the title of its content entry depend on the module: 24
                    // uses the video menu and title, 4 uses the gallery menu and the album title,
                    // and all others use the generic menu.
                    if (mod_id == 24) {
                        popup.inflate(R.menu.list_actions_video);
                        addPageLabel = getResources().getString(R.string.create_video_content);
                    }
                    else if (mod_id == 4) {
                        popup.inflate(R.menu.list_actions_gallery);
                        addPageLabel = getResources().getString(R.string.create_album);
                    }
                    else {
                        popup.inflate(R.menu.list_actions_add);
                        addPageLabel = getResources().getString(R.string.create_content);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            PTBizLevelData elementData = new PTBizLevelData();
                            Gson gson = new Gson();
                            Type type = new TypeToken<PTBizLevelData>() {
                            }.getType();

                            // Both entries seed the same PTBizLevelData and differ only in
                            // md_content (1 for content, 0 for element) and in the title; any
                            // other item id opens nothing.
                            switch (menuItem.getItemId()) {
                                case R.id.menuCreateContent:
                                    elementData.setLd_mod_id(mod_id);
                                    elementData.setLd_level_no(level);
                                    elementData.setLd_parent(parent);
                                    elementData.setMd_content(1);

                                    String encodeData = gson.toJson(elementData, type);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", addPageLabel);
                                    bundle.putString("element_data", encodeData);

                                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle);

                                    break;

                                case R.id.menuCreateElement:
                                    elementData.setLd_mod_id(mod_id);
                                    elementData.setLd_level_no(level);
                                    elementData.setLd_parent(parent);
                                    elementData.setMd_content(0);

                                    String encodeElementData = gson.toJson(elementData, type);

                                    Bundle elementBundle = new Bundle();
                                    elementBundle.putString("title", getResources().getString(R.string.create_element));
                                    elementBundle.putString("element_data", encodeElementData);

                                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, elementBundle);
                                    break;
                            }
                            return false;
                        }
                    });

                    // The popup is shown through MenuPopupHelper, built from the PopupMenu's menu,
                    // so that icons are forced visible and the menu aligns to the end.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), v);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }

                return false;
            }

        });

        // Get list layout
        list = (DragListView) view.findViewById(R.id.listBtnList);

        // Same reuse rule as a fresh view: fetch on first display or when formeSaved is set,
        // otherwise redraw the held levelList. The progress bar shown here is closed in
        // getResponse and again in fillList.
        if (levelList == null || ((MyApp) getActivity()).formeSaved) {
            ((MyApp) getActivity()).showPB("");
            cm.getLevelData(mod_id, parent);
        } else fillList();

        return view;
    }

    private void fillList() {

        showNoRecords();

        // The adapter is built on levelList itself, with R.id.dragImage as the drag handle of each
        // row.
        adapter = new AdminListAdapter(getActivity(), levelList, R.id.dragImage, false, new AdminListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTBizLevelData row, int position, String functionName) {
                // The adapter sends special positions: -1 after a deletion, and -2 for an error
                // whose functionName holds a string resource name or raw message text.
                if (position == -1) {
                    // delete element
                    appHelpers.showSnackBar(view, getResources().getString(R.string.element_deleted));
                } else if (position == -2) {
                    // getIdentifier returns 0 when no string resource has that name, and the raw
                    // message is shown then.
                    int id = getActivity().getResources().getIdentifier(functionName, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), id != 0 ? getResources().getString(id) : functionName, "error", false);
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("mod_id", mod_id);
                    bundle.putString("mod_name", row.getLd_header());
                    bundle.putInt("parent", row.getLd_row_id());
                    // The bundle describes the child level: the tapped row becomes the parent, and
                    // the level goes up by one.
                    bundle.putInt("level", level + 1);

                    if (!row.getLd_nextViewType().equals("Info")) {
                        // Depth rule: levels below 4 always open. At level 4 only a row with
                        // md_content 1 opens, and level 5 or more never opens. For example, at
                        // level 4 a row with md_content 0 gives true && (false || true), so the
                        // max_level_reached message is shown; with md_content 1 it gives true &&
                        // (false || false), and the fragment named after the row's next view type
                        // plus "Fragment" opens.
                        if (level>=4 && (level!=4 || row.getMd_content() != 1)) appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.max_level_reached), "error", false);
                        else ((MyApp) getActivity()).openFragment(String.format("%sFragment", row.getLd_nextViewType()), true, bundle, true);
                    }
                    else {
                        // Rows of type "Info" open the Composer activity instead, with appData
                        // added to the same child-level bundle.
                        bundle.putSerializable("app_data", ((MyApp) getActivity()).appData);

                        Intent intent = new Intent(getContext(), Composer.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }

                }
            }
        });

        // The adapter gets this level's appData, module, level and parent through its public
        // fields after it is built.
        adapter.appData = ((MyApp) getActivity()).appData;
        adapter.mod_id = mod_id;
        adapter.level = level;
        adapter.parent = parent;
        adapter.element_id = 10;

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter, false);
        list.setCanDragHorizontally(false);

        list.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                // dragMode is true only between drag start and drag end.
                adapter.dragMode = true;
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                adapter.dragMode = false;
                // A drop in the same position saves nothing. Otherwise levelList is sent as it
                // stands, but only when online; offline, only the no_internet message is shown.
                if (fromPosition != toPosition) {
                    if (appHelpers.isOnline(getContext())) cm.saveLevelData(levelList, mod_id, level, parent);
                    else
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                }
            }
        });

        list.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.computeVerticalScrollOffset() == 0) hideShade();
                else displayShade();
            }
        });

        // Padding of 30dp at the top and 50dp at the bottom, with clipping off, lets rows scroll
        // through the padded area while the first and last rows can still rest clear of the edges.
        list.getRecyclerView().setPadding(0, appHelpers.convertDpToPx(30), 0, appHelpers.convertDpToPx(50));
        list.getRecyclerView().setClipToPadding(false);

        ((MyApp) getActivity()).closePB();
    }

    /**
     * Shows the noSearchResult text and hides the list when levelList is null or empty; otherwise
     * it does the reverse.
     */
    private void showNoRecords() {
        TextView tv = (TextView) view.findViewById(R.id.noSearchResult);

        if (levelList == null || levelList.size() == 0) {
            tv.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void getResponse(int request_code, Object object) {

        // getActivity() is null if the reply arrives after the fragment has been detached; the
        // reply is then dropped.
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();

            // Only request code 301 is handled, and its reply is expected to be a JSON object.
            if (request_code == 301) {
                try {
                    JSONObject obj = new JSONObject(object.toString());

                    // code "1" means success, and its data array replaces levelList. With error
                    // "no_records", only the empty state is refreshed and levelList is kept. A
                    // missing key makes getString throw, which is caught below.
                    if (obj.getString("code").equals("1")) {
                        levelList = bizManager.getLevelFromJson(obj.getJSONArray("data"));
                        // fill list
                        fillList();
                    }
                    else if (obj.getString("error").equals("no_records")) {
                        showNoRecords();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
