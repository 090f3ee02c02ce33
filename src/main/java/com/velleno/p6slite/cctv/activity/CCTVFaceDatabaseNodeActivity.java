/*
 * Shows one level of a face database tree: the groups and persons whose parent id equals pid. From
 * here the user can open a group, add or edit a person, create or rename a group, and delete
 * selected items. At tag 1 or below, the level fetches the whole tree with FaceApi.getFaceGroup.
 * parseJson flattens the tree into sonMap and personMap, keyed by parent id, plus per-group person
 * counts in numMap, and the three maps are published to GlobalDataHolder; deeper levels read those
 * shared maps and only call setData. Opening a group starts another instance of this activity with
 * request 1001 and the group id as pid, so the activity stack follows the tree, and each returning
 * level reports a tag and nameMap that its opener uses to reload or to keep finishing.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.adapter.FaceDatabaseAdapter;
import com.velleno.p6slite.cctv.face.GlobalDataHolder;
import com.velleno.p6slite.dialog.ChangeAlarmOutNameDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.FaceApi;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;
import com.velleno.p6slite.popupwindow.FaceDataBaseEditPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTVFaceDatabaseNodeActivity extends CCTVControlSetNodeActivity {

    private TextView tvCreateFace;
    private TextView tvCreateOrganization;
    private RecyclerView recyclerView;
    private FaceDatabaseAdapter faceAdapter;
    private LinearLayout ll;

    private LinearLayout llDelete;
    private LinearLayout llAdd;
    private LinearLayout llSelectAll;


    private RelativeLayout rlTitle;
    private TextView tvCancelTop;
    private TextView tvCancel;
    private TextView tvAll;
    private TextView tvAllTop;
    private TextView tvDelete;
    private TextView tvLayoutTitle;

    /**
     * Filled by the delete button with the selected persons and groups, then used by deleteFace's
     * success handler to drop those same objects from list. The entries stay here even after
     * setEdit(false) clears the isSelect flags.
     */
    protected ArrayList<PersonInfo> delPersonList = new ArrayList<>();
    protected ArrayList<SonInfo> delSonList = new ArrayList<>();
    /**
     * Group lists keyed by parent id: each key is the id of a group, or faceId for the root,
     * mapped to its direct subgroups.
     */
    protected HashMap<String, ArrayList<SonInfo>> sonMap = new HashMap<>();
    /**
     * Person lists keyed by the id of the group that directly holds them, with faceId as the key
     * for persons at the root.
     */
    protected HashMap<String, ArrayList<PersonInfo>> personMap = new HashMap<>();
    /**
     * Group id to the number of persons in that group and in every group nested under it. putNum
     * fills it, setNum reads it, and it is handed to the adapter.
     */
    protected HashMap<String, Integer> numMap = new HashMap<>();
    /**
     * Id of the group this level shows. It comes from the "pid" extra, and parseJson replaces it
     * with faceId when it is empty, so the root level keys into the maps with faceId.
     */
    protected String pid = "";
    private String layoutTitle = "";
    /**
     * Index in list where persons begin after the groups. It is set only when a level holds both
     * kinds; otherwise it keeps its previous value, -1 at first.
     */
    public int lineTag = -1;
    /**
     * Passed on unchanged to the add-face screen.
     */
    private String url = "";

    /**
     * Looks up the views after the parent's setup; every later method assumes these fields are
     * set.
     */
    @Override
    public void setUpView() {
        super.setUpView();
        recyclerView = findViewById(R.id.recyclerView);
        tvCreateFace = findViewById(R.id.tv_create_face);
        tvCreateOrganization = findViewById(R.id.tv_create_organization);
        ll = findViewById(R.id.ll);
        rlTitle = findViewById(R.id.rl_title);
        tvCancelTop = findViewById(R.id.tv_cancel_top);
        tvCancel = findViewById(R.id.tv_cancel);
        tvAll = findViewById(R.id.tv_all);
        llDelete = findViewById(R.id.ll_delete);
        llAdd = findViewById(R.id.ll_add);
        tvAllTop = findViewById(R.id.tv_all_top);
        tvDelete = findViewById(R.id.tv_delete);
        tvLayoutTitle = findViewById(R.id.tv_layout_title);
        llSelectAll = findViewById(R.id.ll_select_all);
    }


    /**
     * Reads pid, layoutTitle and url from the launch intent before the parent's setUpListeners
     * runs, so they are already set while it runs; faceId is read only afterwards.
     */
    @Override
    public void setUpListeners() {
        pid = getIntent().getStringExtra("pid");
        layoutTitle = getIntent().getStringExtra("layoutTitle");
        url = getIntent().getStringExtra("url");
        super.setUpListeners();

        // At tag 7 the create-group button is hidden, so only persons can be added from that
        // level.
        if (tag == 7) {
            tvCreateOrganization.setVisibility(View.GONE);
        }
        faceId = getIntent().getStringExtra("faceId");

        // Adding a person here and editing one from the list both use request 1002, whose OK
        // result makes onActivityResult refetch the tree.
        tvCreateFace.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CCTVAddFaceActivity.class);
            intent.putExtra("pid", pid);
            intent.putExtra("faceId", faceId);
            intent.putExtra("url", url);
            startActivityForResult(intent, 1002);
        });
        tvCreateOrganization.setOnClickListener(view -> {
            showCreateOrganizationDialog();
        });
        // The top and bottom cancel buttons behave the same; which one is visible depends on tag
        // in setEdit.
        tvCancelTop.setOnClickListener(view -> {
            setEdit(false);
        });

        tvCancel.setOnClickListener(view -> {
            setEdit(false);
        });

        // Both select-all buttons only mark items; pressing again does not deselect, only cancel
        // clears the marks.
        tvAllTop.setOnClickListener(view -> {
            notifaData();
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifaData();
            }
        });
        // Collects the selected persons and groups from list into two comma-separated id strings,
        // adding a comma only before the second and later ids. The selected objects are kept in
        // delPersonList and delSonList.
        tvDelete.setOnClickListener(view -> {
            delPersonList.clear();
            delSonList.clear();
            StringBuilder personId = new StringBuilder();
            StringBuilder sonId = new StringBuilder();
            if (list != null && list.size() > 0) {
                for (Object object : list) {
                    if (object instanceof PersonInfo) {
                        PersonInfo personInfo = (PersonInfo) object;
                        if (personInfo.isSelect) {
                            personId.append(personId.length() < 1 ? personInfo.id : "," + personInfo.id);
                            delPersonList.add(personInfo);
                        }
                    } else if (object instanceof SonInfo) {
                        SonInfo sonInfo = (SonInfo) object;
                        if (sonInfo.isSelect) {
                            sonId.append(sonId.length() < 1 ? sonInfo.id : "," + sonInfo.id);
                            delSonList.add(sonInfo);
                        }
                    }
                }
            }
            // menuType is passed to deleteFace: "1" when only persons are selected, "0" when only
            // groups are, and empty when both kinds are.
            String menuType = "";
            if (personId.length() > 0 && sonId.length() > 0) {
                menuType = "";
            } else if (personId.length() > 0) {
                menuType = "1";
            } else if (sonId.length() > 0) {
                menuType = "0";
            }
            // The two strings are always joined with a comma. For example, persons 5 and 7 with
            // group 3 give "5,7,3", persons 5 and 7 alone give "5,7,", and group 3 alone gives
            // ",3".
            String ids = personId + "," + sonId;
            // With nothing selected, a hint is shown and no dialog opens.
            if (TextUtils.isEmpty(personId) && TextUtils.isEmpty(sonId)) {
                showToast(getResources().getString(R.string.cctv_face_ai_22));
                return;
            }
            showDeleteDialog(ids, menuType);
        });
    }

    /**
     * Sets isSelect on every person and group in list and redraws; it never clears a flag.
     */
    private void notifaData() {
        if (list != null && list.size() > 0) {
            for (Object object : list) {
                if (object instanceof PersonInfo) {
                    PersonInfo personInfo = (PersonInfo) object;
                    personInfo.isSelect = true;
                } else if (object instanceof SonInfo) {
                    SonInfo sonInfo = (SonInfo) object;
                    sonInfo.isSelect = true;
                }
            }
        }
        faceAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, then deletes the given ids and leaves edit mode at once, before the
     * server answers. The selection flags are therefore cleared while delPersonList and delSonList
     * still hold the objects to remove.
     */
    protected void showDeleteDialog(String ids, String menuType) {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setShowTitle(true);
        dialog.setTitle(getString(R.string.cctv_face_ai_14));
        dialog.setShowContent(false);
        dialog.setCancelable(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                deleteFace(ids, menuType);
                setEdit(false);
            }
        });
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.show();
    }

    /**
     * Prompts for a group name of at most 31 characters and passes the entered text to addGroup.
     */
    private void showCreateOrganizationDialog() {
        ChangeAlarmOutNameDialog dialog = new ChangeAlarmOutNameDialog(this, "");
        dialog.setTitle(getResources().getString(R.string.cctv_face_ai_06));
        dialog.setCancelable(false);
        dialog.setListener(s -> {
            addGroup(s);
        });
        dialog.show();
        dialog.setEdtMaxLength(31);
        dialog.setEdt(getResources().getDrawable(R.drawable.bg_corner_ededf0_8dp), getResources().getString(R.string.hint_please_input));
        dialog.setCancelColor(getResources().getColor(R.color.color_passenger_flow_tv));
    }


    /**
     * Toggles the empty placeholder. When items exist, the right title icon is the edit icon at
     * tag 1 and the more icon elsewhere, matching what clickRight does.
     */
    @Override
    protected void setShow(boolean isShow) {
        if (isShow) {
            rlNoData.setVisibility(View.GONE);
            if (tag == 1) {
                setRightImage2(R.mipmap.white_name_edit);
            } else {
                setRightImage2(R.mipmap.face_data_base_more);
            }
        } else {
            rlNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a group under this level. The parent sent is pid, or an empty string at the root,
     * where pid is empty or equals faceId. Success refetches the tree, whose callback dismisses
     * the progress dialog. Failure shows a generic toast only when the code is -1 or no error text
     * came back.
     */
    private void addGroup(String name) {
        showCommonDialog();
        String groupName = "";
        if (!TextUtils.isEmpty(pid) && !pid.equals(faceId)) {
            groupName = pid;
        }
        FaceApi.addGroup(mContext, name, groupName, faceId, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                getFaceGroup();
            }

            @Override
            public boolean onFail(int code, String error) {
                dismissCommonDialog();
                if (code == -1 || TextUtils.isEmpty(error)) {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                }
                return false;
            }
        });
    }

    /**
     * Renames the group this level shows (pid). On success the new name goes into nameMap under
     * tag - 1 and into layoutTitle, and the tree is refetched so setNum redraws the title with the
     * new name; addView then rebuilds the top bar.
     */
    private void updateGroup(String name) {
        showCommonDialog();

        FaceApi.updateGroup(mContext, name, pid, faceId, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                dismissCommonDialog();
                saveSuccess();
                nameMap.put(tag - 1, name);
                layoutTitle = name;
                getFaceGroup();
                addView();
            }

            @Override
            public boolean onFail(int code, String error) {
                dismissCommonDialog();
                if (code == -1 || TextUtils.isEmpty(error)) {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                }
                return false;
            }
        });
    }

    /**
     * Deletes the ids on the server. On success the remembered objects are removed from list and
     * the adapter redraws at once; the tree is then refetched, and setData rebuilds list from it.
     */
    private void deleteFace(String ids, String menuType) {
        showCommonDialog();
        FaceApi.deleteFace(mContext, ids, faceId, menuType, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                dismissCommonDialog();
                showToast(getResources().getString(R.string.ptz_set_success));
                if (list != null && list.size() > 0) {
                    if (delPersonList.size() > 0) {
                        for (PersonInfo info : delPersonList) {
                            list.remove(info);
                        }
                    }
                }
                if (sonList != null && sonList.size() > 0) {
                    if (delSonList.size() > 0) {
                        for (SonInfo info : delSonList) {
                            list.remove(info);
                        }
                    }
                }
                faceAdapter.setList(list);
                faceAdapter.notifyDataSetChanged();
                getFaceGroup();
            }

            @Override
            public boolean onFail(int code, String error) {
                dismissCommonDialog();
                if (code == -1 || TextUtils.isEmpty(error)) {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                }
                return false;
            }
        });
    }

    /**
     * At tag 1 the right title button enters edit mode directly; elsewhere it opens a pop-up
     * offering edit mode or renaming.
     */
    @Override
    protected void clickRight() {
        if (tag == 1) {
            setEdit(true);
        } else {
            showEditDialog();
        }
    }

    /**
     * The pop-up is anchored to rlTitle and dims the window; each choice dismisses it before
     * acting.
     */
    private void showEditDialog() {
        FaceDataBaseEditPopupWindow mPopupWindow = new FaceDataBaseEditPopupWindow(mContext, rlTitle);
        mPopupWindow.setShowDimWindow(true);
        mPopupWindow.setCallback(new FaceDataBaseEditPopupWindow.OnSelectCallback() {
            @Override
            public void onEdit() {
                mPopupWindow.dismissPopupWindow();
                setEdit(true);
            }

            @Override
            public void onModify() {
                mPopupWindow.dismissPopupWindow();
                showModifyNameDialog();
            }
        });
        mPopupWindow.show();
    }

    /**
     * Prompts for a new name for this group, up to 64 characters, and passes it to updateGroup.
     */
    private void showModifyNameDialog() {
        ChangeAlarmOutNameDialog dialog = new ChangeAlarmOutNameDialog(this, "");
        dialog.setTitle(getResources().getString(R.string.cctv_face_ai_17));
        dialog.setConfirm(getResources().getString(R.string.ok));
        dialog.setEdtMaxLength(64);
        dialog.setListener(s -> {
            updateGroup(s);
        });
        dialog.show();
        dialog.setEdt(getResources().getDrawable(R.drawable.bg_corner_ededf0_8dp), getResources().getString(R.string.hint_please_input));
        dialog.setCancelColor(getResources().getColor(R.color.color_passenger_flow_tv));
    }

    /**
     * Switches the adapter's edit mode and swaps the bars. At tag 1 the common title gives way to
     * rlTitle; elsewhere the layout title gives way to llSelectAll; in both cases the delete bar
     * replaces the add bar. Leaving edit mode also clears every isSelect flag, so the next edit
     * starts with nothing selected.
     */
    private void setEdit(boolean isEdit) {
        if (isEdit) {
            faceAdapter.isEdit = true;
            if (tag == 1) {
                hideCommonTitle();
                rlTitle.setVisibility(View.VISIBLE);
            } else {
                llSelectAll.setVisibility(View.VISIBLE);
                tvLayoutTitle.setVisibility(View.GONE);
            }
            llDelete.setVisibility(View.VISIBLE);
            llAdd.setVisibility(View.GONE);
        } else {
            faceAdapter.isEdit = false;
            if (tag == 1) {
                visibleCommonTitle();
                rlTitle.setVisibility(View.GONE);
            } else {
                llSelectAll.setVisibility(View.GONE);
                tvLayoutTitle.setVisibility(View.VISIBLE);
            }
            llDelete.setVisibility(View.GONE);
            llAdd.setVisibility(View.VISIBLE);

            if (list != null && list.size() > 0) {
                for (Object object : list) {
                    if (object instanceof PersonInfo) {
                        PersonInfo personInfo = (PersonInfo) object;
                        personInfo.isSelect = false;
                    } else if (object instanceof SonInfo) {
                        SonInfo sonInfo = (SonInfo) object;
                        sonInfo.isSelect = false;
                    }
                }
            }
        }
        faceAdapter.notifyDataSetChanged();
    }


    /**
     * Adds to llTop a text link that calls goBack(0), followed by a small arrow image. The -2 and
     * -1 given to LayoutParams are WRAP_CONTENT and MATCH_PARENT, and all sizes go through dp2px.
     */
    @Override
    protected void addDefaultView() {
        TextView tvFaceBack = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        params.rightMargin = (int) BannerUtils.dp2px(10.0f);
        tvFaceBack.setText(getResources().getString(R.string.cctv_face_ai_02));
        tvFaceBack.setTextSize(16);
        tvFaceBack.setGravity(Gravity.CENTER);
        params.gravity = Gravity.CENTER;
        tvFaceBack.setLayoutParams(params);
        tvFaceBack.setTextColor(getResources().getColor(R.color.get_code));
        tvFaceBack.setOnClickListener(view -> {
            goBack(0);
        });
        llTop.addView(tvFaceBack);

        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) BannerUtils.dp2px(7f), (int) BannerUtils.dp2px(12f));
        params2.rightMargin = (int) BannerUtils.dp2px(10.0f);
        imageView.setBackground(getResources().getDrawable(R.mipmap.go_to_face_manage));
        params2.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params2);
        llTop.addView(imageView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_database_node;
    }

    /**
     * Binds the adapter to the shared list and numMap. A tapped group opens the next level; a
     * tapped person opens the add-face screen in edit mode with the person passed as an extra.
     */
    @Override
    protected void initAdapter() {
        faceAdapter = new FaceDatabaseAdapter(this);
        faceAdapter.setList(list);
        faceAdapter.setNumMap(numMap);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        faceAdapter.setmOnItemClickListener(new FaceDatabaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Object object = list.get(position);
                if (object instanceof SonInfo) {
                    // startNextActivity reads sonList at this same position. That works because
                    // setData puts every group of this level before any person, so a group's
                    // position in list equals its index in sonList.
                    startNextActivity(menuType, position, CCTVFaceDatabaseNodeActivity.class);
                } else if (object instanceof PersonInfo) {
                    PersonInfo faceInfoEntity = (PersonInfo) object;
                    if (faceInfoEntity != null) {
                        Intent intent = new Intent(mContext, CCTVAddFaceActivity.class);
                        intent.putExtra("pid", faceInfoEntity.id);
                        intent.putExtra("faceId", faceId);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("personInfo", faceInfoEntity);
                        startActivityForResult(intent, 1002);
                    }
                }
            }

            @Override
            public void onEdit(boolean isEdit) {

            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(faceAdapter);
    }


    /**
     * Reads the shared maps and builds the adapter. Levels above tag 1 show the cached tree from
     * GlobalDataHolder; lower levels show a progress dialog and fetch the tree.
     */
    @Override
    protected void getData() {
        sonMap = GlobalDataHolder.getInstance().getSonMap();
        personMap = GlobalDataHolder.getInstance().getPersonMap();
        numMap = GlobalDataHolder.getInstance().getNumMap();
        initAdapter();
        if (tag > 1) {
            setData();
        } else {
            showCommonDialog();
            getFaceGroup();
        }
    }

    /**
     * Rebuilds list for this level: the groups filed in sonMap under pid come first, then the
     * persons filed in personMap under pid. sonList and personList become null when pid has no
     * entry, which leads to the empty placeholder.
     */
    private void setData() {
        list.clear();
        if (sonMap != null) {
            sonList = sonMap.get(pid);
        }
        if (personMap != null) {
            personList = personMap.get(pid);
        }
        if (sonList != null && sonList.size() > 0) {
            for (SonInfo sonInfo : sonList) {
                list.add(sonInfo);
            }
        }
        if (personList != null && personList.size() > 0) {
            for (PersonInfo personInfo : personList) {
                list.add(personInfo);
            }
        }
        if (list != null && list.size() > 0) {
            setShow(true);
        } else {
            setShow(false);
        }
        // For example, two groups and three persons put the groups at indices 0 and 1 and set
        // lineTag to 2, the first person.
        if (sonList != null && sonList.size() > 0 && personList != null && personList.size() > 0) {
            lineTag = sonList.size();
        }
        faceAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the whole tree. On a non-empty reply, parseJson clears and refills the three map
     * fields, which are then published to GlobalDataHolder for deeper levels before the list and
     * the title count are redrawn. An empty reply only dismisses the progress dialog.
     */
    protected void getFaceGroup() {
        FaceApi.getFaceGroup(mContext, menuType, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                dismissCommonDialog();
                if (TextUtils.isEmpty(t)) return;
                parseJson(t);
                GlobalDataHolder.getInstance().setSonMap(sonMap);
                GlobalDataHolder.getInstance().setPersonMap(personMap);
                GlobalDataHolder.getInstance().setNumMap(numMap);
                setData();
                setNum();
            }

            @Override
            public boolean onFail(int code, String error) {
                dismissCommonDialog();
                return false;
            }
        });
    }


    /**
     * Expects code 200 with data.entries, and reads only the first entry, which gives faceId and a
     * flat list of items. Groups (type 0) go to sonMap and their son arrays are walked by the
     * other parseJson; persons (type 1) with a non-empty person object go to personMap and are
     * counted by putNum. Any other code leaves the maps empty, and a missing key stops parsing at
     * that point, leaving them partly filled.
     */
    public void parseJson(String jsonString) {
        sonMap.clear();
        personMap.clear();
        numMap.clear();
        try {

            JSONObject rootJsonObj = new JSONObject(jsonString);
            int code = rootJsonObj.getInt("code");

            if (code == 200) {
                JSONObject dataJsonObj = rootJsonObj.getJSONObject("data");

                JSONArray entriesArray = dataJsonObj.getJSONArray("entries");

                JSONObject faceJsonObj = null;
                if (entriesArray != null && entriesArray.length() > 0) {
                    faceJsonObj = entriesArray.getJSONObject(0);
                }

                if (faceJsonObj != null) {
                    faceId = faceJsonObj.getString("faceId");
                    // When no pid came with the launch intent, this level's key becomes faceId,
                    // the same key used below for items whose pid is "0".
                    if (TextUtils.isEmpty(pid)) {
                        pid = faceId;
                    }
                    JSONArray listJsonArray = faceJsonObj.getJSONArray("list");
                    if (listJsonArray != null && listJsonArray.length() > 0) {
                        for (int i = 0; i < listJsonArray.length(); i++) {
                            JSONObject listItem = listJsonArray.getJSONObject(i);
                            String id = listItem.getString("id");
                            int type = listItem.getInt("type");
                            // This local pid shadows the field for the rest of the loop body.
                            String pid = listItem.getString("pid");
                            if ("0".equals(pid)) {
                                pid = faceId;
                            }
                            String version = listItem.getString("version");

                            if (type == 0) {
                                if (!sonMap.containsKey(pid)) {
                                    ArrayList<SonInfo> sonList = new ArrayList<>();
                                    sonMap.put(pid, sonList);
                                }
                                String name = listItem.getString("name");
                                SonInfo sonInfo = new SonInfo(id, name, type, pid, version);
                                ArrayList<SonInfo> sonInfoList = sonMap.get(pid);
                                sonInfoList.add(sonInfo);
                                // Walks the group's nested son array. A group without one makes
                                // getJSONArray throw inside that call, where it is caught, so this
                                // loop carries on.
                                parseJson(listItem);
                            } else if (type == 1) {
                                JSONObject person = listItem.optJSONObject("person");
                                // A missing or empty person object causes the item to be skipped
                                // and not counted.
                                if (person != null && !"{}".equals(person.toString())) {
                                    String name = person.getString("name");
                                    int sex = person.getInt("sex");
                                    String idCard = person.getString("idCard");
                                    int cardType = person.getInt("cardType");
                                    String url = person.getString("url");
                                    String md5 = person.getString("md5");
                                    PersonInfo personInfo = new PersonInfo(id, name, type, pid, version, sex, idCard, cardType, url, md5);

                                    if (!personMap.containsKey(pid)) {
                                        ArrayList<PersonInfo> personList = new ArrayList<>();
                                        personMap.put(pid, personList);
                                    }
                                    ArrayList<PersonInfo> personInfoList = personMap.get(pid);
                                    personInfoList.add(personInfo);
                                    putNum(pid);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the son array of one item. Children are filed by their own pid, which is not remapped
     * from "0" here, and any child that has a son array is walked in turn, whatever its type. A
     * JSONException stops only the current array, since each call catches its own.
     */
    public void parseJson(JSONObject listItemObject) {
        try {
            JSONArray listJsonArray = listItemObject.getJSONArray("son");
            if (listJsonArray != null && !"[]".equals(listJsonArray) && listJsonArray.length() >= 1) {
                for (int i = 0; i < listJsonArray.length(); i++) {
                    JSONObject listItem = listJsonArray.getJSONObject(i);
                    String id = listItem.getString("id");
                    int type = listItem.getInt("type");
                    String pid = listItem.getString("pid");
                    String version = listItem.getString("version");
                    if (type == 0) {
                        if (!sonMap.containsKey(pid)) {
                            ArrayList<SonInfo> sonList = new ArrayList<>();
                            sonMap.put(pid, sonList);
                        }
                        String name = listItem.getString("name");
                        SonInfo sonInfo = new SonInfo(id, name, type, pid, version);
                        ArrayList<SonInfo> sonInfoList = sonMap.get(pid);
                        sonInfoList.add(sonInfo);
                    } else if (type == 1) {
                        JSONObject person = listItem.optJSONObject("person");
                        if (person != null && !"{}".equals(person.toString())) {
                            String name = person.getString("name");
                            int sex = person.getInt("sex");
                            String idCard = person.getString("idCard");
                            int cardType = person.getInt("cardType");
                            String url = person.getString("url");
                            String md5 = person.getString("md5");
                            PersonInfo personInfo = new PersonInfo(id, name, type, pid, version, sex, idCard, cardType, url, md5);

                            if (!personMap.containsKey(pid)) {
                                ArrayList<PersonInfo> personList = new ArrayList<>();
                                personMap.put(pid, personList);
                            }
                            ArrayList<PersonInfo> personInfoList = personMap.get(pid);
                            personInfoList.add(personInfo);
                            putNum(pid);
                        }
                    }
                    JSONArray jsonArray = listItem.optJSONArray("son");
                    if (jsonArray != null) {
                        parseJson(listItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one person to the count of the group whose id is pid, then, through that group's pid,
     * to every ancestor group found in sonMap. For example, with a person in B, B inside A and A
     * at the root: putNum(B) finds B in sonMap[A] and sets numMap[B] to 1, putNum(A) finds A in
     * sonMap[faceId] and sets numMap[A] to 1, and the walk stops once no group has the id. A group
     * is counted only if it was parsed before its persons, a group listed twice counts twice, and
     * a cycle of parent ids would never end.
     */
    private void putNum(String pid) {
        if (!TextUtils.isEmpty(pid)) {
            for (String key : sonMap.keySet()) {
                ArrayList<SonInfo> sonInfoList = sonMap.get(key);
                for (SonInfo sonInfo : sonInfoList) {
                    if (sonInfo.id.equals(pid)) {
                        // numMap.get returns null for a group's first person, so the count starts
                        // at 1.
                        numMap.put(pid, numMap.get(pid) != null ? numMap.get(pid) + 1 : 1);
                        putNum(sonInfo.pid);
                    }
                }
            }
        }
    }


    /**
     * Opens the next level for the group at this position in sonList. The intent carries this
     * level's tag, and the group's name is stored in nameMap under that tag before nameMap is
     * sent; the name is also the new level's layoutTitle.
     */
    @Override
    protected void startNextActivity(int type, int position, Class c) {
        Intent intent = new Intent(mContext, c);
        SonInfo sonInfo = sonList.get(position);
        if (sonInfo == null) return;
        intent.putExtra("pid", sonInfo.id);
        intent.putExtra("faceId", faceId);
        intent.putExtra("tag", tag);

        nameMap.put(tag, sonInfo.name);
        intent.putExtra("nameMap", nameMap);
        intent.putExtra("layoutTitle", sonInfo.name);
        intent.putExtra("title", title);
        intent.putExtra("menuType", type);
        startActivityForResult(intent, 1001);
    }

    /**
     * Returns tag - 1 and nameMap to the opener; an opener of this class compares that tag with
     * its own to decide whether to close too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("nameMap", nameMap);
        intent.putExtra("tag", tag - 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finishes with the given tag instead of tag - 1. For example, 0 from the root link in
     * addDefaultView makes every opener of this class with a tag above 0 also finish, one after
     * another.
     */
    @Override
    protected void goBack(int tag) {
        Intent intent = new Intent();
        intent.putExtra("tag", tag);
        intent.putExtra("nameMap", nameMap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Request 1001 means a deeper level returned. The maps are reloaded from GlobalDataHolder,
     * since that level may have republished them, and the list is rebuilt. nameMap is reset from
     * this level's own launch intent. If the returned tag is below this level's tag, this level
     * finishes too and passes the same tag on; for example, tag 3 here with 0 returned calls
     * goBack(0). Request 1001 returns before super; request 1002 (add or edit face) refetches the
     * tree and still reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            sonMap = GlobalDataHolder.getInstance().getSonMap();
            personMap = GlobalDataHolder.getInstance().getPersonMap();
            numMap = GlobalDataHolder.getInstance().getNumMap();
            faceAdapter.setNumMap(numMap);
            setData();
            nameMap = (HashMap) getIntent().getSerializableExtra("nameMap");
            addView();
            int t = data.getIntExtra("tag", 0);
            if (t < tag) {
                goBack(t);
            }
            return;
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            showCommonDialog();
            getFaceGroup();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The left title button behaves like the system back button, reporting tag - 1.
     */
    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    /**
     * Above tag 1, shows layoutTitle followed by the number of persons under pid in full-width
     * brackets, using 0 when numMap has no entry; for example, "Staff" with numMap[pid] of 4 gives
     * "Staff（4）". An empty layoutTitle leaves the text unchanged while still making it visible.
     */
    @Override
    protected void setNum() {
        if (tag > 1) {
            tvLayoutTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(layoutTitle)) {
                int num = 0;
                if (numMap.containsKey(pid)) {
                    num = numMap.get(pid);
                }
                tvLayoutTitle.setText(layoutTitle + "（" + num + "）");
            }
        }
    }
}
