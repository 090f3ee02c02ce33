/*
 * Shows one face record in one of four modes (add, edit, details, log) and lets the user save it
 * locally or resubmit it through FaceNetworkUtils. setUpView reads the Type extra, builds the
 * FaceBean from the intent and calls getData, which sets up the views for the current mode. The
 * type field changes later through the edit menu, saveFace and faceInboundUI, and each change is
 * followed by re-rendering or finishing. Sex and birthday live only as text in tv_sex and
 * tv_birthday until saveFace or restocking turns them back into bean values. Network results
 * arrive through mHandler and the broadcast receiver, which forwards only while the screen is
 * resumed.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;
import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.BottomDialogEdgeToEdge;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.model.face.FaceLogBean;
import com.velleno.p6slite.model.face.UpdateFaceBean;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FaceNetworkUtils;
import com.velleno.p6slite.utils.FaceUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.LoadingDialog;
import com.velleno.p6slite.view.viewinterface.OnFaceUpdateListener;

import java.util.ArrayList;

public class EditFaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: IMAGE_PATH is read in add mode, and IMAGE_FACE_BEAN is read as a
     * parcelable in details and log modes.
     */
    public static final String IMAGE_PATH = "Path";
    public static final String IMAGE_FACE_BEAN = "FaceBean";
    public static final String TYPE = "Type";
    /**
     * Mode values carried in the TYPE extra; an intent without TYPE falls back to TYPE_DETAILS.
     */
    public static final int TYPE_ADD = 0xA1;
    public static final int TYPE_EDIT = 0xA2;
    public static final int TYPE_DETAILS = 0xA3;
    public static final int TYPE_LOG = 0xA4;
    /**
     * Current mode, read by getData, onClick and onResume. It is reassigned when the user picks
     * edit, saves an edit, or resubmits successfully.
     */
    private int type = TYPE_DETAILS;
    private TextView tv_save, tv_title, tv_sex, tv_birthday, tv_name, tv_error;
    private View back;
    private ImageView image, img_select, image_sex, image_birthday;
    private EditText edt_name;
    private RelativeLayout layout_birthday, layout_sex, layout_error;
    private LinearLayout layout_reselect;
    private DatabaseManager manager;
    private FaceBean faceBean;
    /**
     * Parsed from the bean's error JSON in log mode or after a failed resubmission. It supplies
     * did, group name and group id to the next restocking call and stays null when the bean has no
     * error info.
     */
    private FaceLogBean faceLogBean;
    private String did, account;
    private Button btn_restocking;
    private SharedPreferences session;
    /**
     * True only between onResume and onPause, so the receiver ignores broadcasts while the screen
     * is not in front.
     */
    private boolean isResume = false;
    /**
     * Created lazily by showLoadingDialog and reused for every resubmission.
     */
    private LoadingDialog dialog = null;
    /**
     * Result extra key under which a newly added bean, or the details-mode bean, is returned to
     * the caller.
     */
    public static final String ADD_FACE = "AddFace";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_face;
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        // The saved username becomes the account stamped on new and resubmitted beans; it is an
        // empty string when nothing is stored.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        account = session.getString("username", "");
        manager = new DatabaseManager(this);
        back = findViewById(R.id.top_iv_left);
        image = findViewById(R.id.image);
        tv_title = findViewById(R.id.top_tv);
        tv_save = findViewById(R.id.top_iv_right);
        edt_name = findViewById(R.id.edit_name);
        layout_sex = findViewById(R.id.layout_system_sex);
        layout_birthday = findViewById(R.id.layout_system_birthday);
        layout_error = findViewById(R.id.layout_error);
        layout_reselect = findViewById(R.id.layout_reselect);
        image_sex = findViewById(R.id.image_sex);
        image_birthday = findViewById(R.id.image_birthday);
        tv_sex = findViewById(R.id.tv_sex);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_name = findViewById(R.id.tv_name);
        tv_error = findViewById(R.id.tv_error);
        img_select = findViewById(R.id.top_img_right);
        btn_restocking = findViewById(R.id.btn_restocking);
        Intent intent = getIntent();
        if (null != intent) {
            type = intent.getIntExtra(TYPE, TYPE_DETAILS);
            did = intent.getStringExtra("did");
            // getFaceBean switches on the type field, so type must be assigned from the intent
            // before this call.
            faceBean = getFaceBean(intent);
            getData(faceBean);
        }
        // The receiver stays registered until onDestroy but acts only while resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    /**
     * For TYPE_ADD, a new bean carries only the image path. Details and log modes take the
     * parcelable bean. For TYPE_EDIT or any other value, an empty new FaceBean is returned.
     */
    private FaceBean getFaceBean(Intent intent) {
        FaceBean faceBean = new FaceBean();
        switch (this.type) {
            case TYPE_ADD:
                faceBean.setImagePath(intent.getStringExtra(IMAGE_PATH));
                break;
            case TYPE_DETAILS:
                faceBean = intent.getParcelableExtra(IMAGE_FACE_BEAN);
                break;
            case TYPE_LOG:
                faceBean = intent.getParcelableExtra(IMAGE_FACE_BEAN);
                break;
        }
        return faceBean;
    }

    @Override
    public void setUpListeners() {
        back.setOnClickListener(this);
        layout_birthday.setOnClickListener(this);
        layout_sex.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        image.setOnClickListener(this);
        img_select.setOnClickListener(this);
        btn_restocking.setOnClickListener(this);
    }

    /**
     * Each branch sets only the views it names, so views it does not touch keep the state left by
     * earlier calls. For example, layout_error is not touched when switching from details to edit.
     */
    private void getData(FaceBean bean) {
        switch (type) {
            case TYPE_ADD:
                tv_title.setText(getString(R.string.add_face_image));
                tv_save.setVisibility(View.VISIBLE);
                tv_birthday.setVisibility(View.GONE);
                tv_sex.setVisibility(View.GONE);
                layout_error.setVisibility(View.GONE);
                img_select.setVisibility(View.GONE);
                String imagePath = bean.getImagePath();
                if (!TextUtils.isEmpty(imagePath)) {
                    Glide.with(this).load(imagePath).into(image);
                }
                break;
            case TYPE_EDIT:
                tv_title.setText(bean.getName());
                edt_name.setVisibility(View.VISIBLE);
                image_sex.setVisibility(View.GONE);
                image_birthday.setVisibility(View.GONE);
                img_select.setVisibility(View.GONE);
                tv_name.setVisibility(View.GONE);
                tv_sex.setVisibility(View.VISIBLE);
                tv_save.setVisibility(View.VISIBLE);
                tv_birthday.setVisibility(View.VISIBLE);
                layout_reselect.setVisibility(View.VISIBLE);
                edt_name.setText(bean.getName());
                // Stored sex codes map to text: -1 becomes empty, 1 becomes the male string, and
                // any other value becomes the female string. saveFace and restocking reverse this
                // mapping.
                tv_sex.setText(bean.getSex() == -1 ? "" : bean.getSex() == 1 ? getString(R.string.face_set_male) : getString(R.string.face_set_female));
                tv_birthday.setText(bean.getBirthday());
                break;
            case TYPE_DETAILS:
                tv_title.setText(bean.getName());
                tv_save.setVisibility(View.GONE);
                edt_name.setVisibility(View.GONE);
                image_sex.setVisibility(View.GONE);
                image_birthday.setVisibility(View.GONE);
                img_select.setVisibility(View.VISIBLE);
                tv_name.setVisibility(View.VISIBLE);
                tv_sex.setVisibility(View.VISIBLE);
                tv_birthday.setVisibility(View.VISIBLE);
                layout_reselect.setVisibility(View.GONE);
                tv_name.setText(bean.getName());
                tv_sex.setText(bean.getSex() == -1 ? "" : bean.getSex() == 1 ? getString(R.string.face_set_male) : getString(R.string.face_set_female));
                tv_birthday.setText(bean.getBirthday());
                Glide.with(this).load(bean.getImagePath()).into(image);
                break;
            case TYPE_LOG:
                tv_title.setText(bean.getName());
                tv_save.setVisibility(View.GONE);
                image_sex.setVisibility(View.GONE);
                image_birthday.setVisibility(View.GONE);
                img_select.setVisibility(View.GONE);
                edt_name.setVisibility(View.VISIBLE);
                tv_sex.setVisibility(View.VISIBLE);
                tv_birthday.setVisibility(View.VISIBLE);
                layout_reselect.setVisibility(View.VISIBLE);
                edt_name.setText(bean.getName());
                tv_sex.setText(bean.getSex() == -1 ? "" : bean.getSex() == 1 ?
                        getString(R.string.face_set_male) : getString(R.string.face_set_female));
                tv_birthday.setText(bean.getBirthday());
                Glide.with(this).load(bean.getImagePath()).into(image);
                // The error area and resubmit button appear only when the bean carries error info.
                // That info is parsed as JSON into faceLogBean, both for its message and for later
                // use by restocking.
                if (!TextUtils.isEmpty(bean.getErrorInfo())) {
                    layout_error.setVisibility(View.VISIBLE);
                    btn_restocking.setVisibility(View.VISIBLE);
                    faceLogBean = GsonUtils.fromJson(bean.getErrorInfo(), FaceLogBean.class);
                    if (faceLogBean != null) {
                        tv_error.setText(faceLogBean.getMsg());
                    }
                }
                break;
        }
    }

    /**
     * Bottom sheet for picking sex; a choice only writes the localized string into tv_sex, and the
     * numeric code is derived on save. On API 35 and above a different dialog style is used, and
     * BottomDialogEdgeToEdge.apply runs after the dialog is shown.
     */
    private void showSexBottomDialog() {
        Dialog dialog;
        if (Build.VERSION.SDK_INT >= 35) {
            dialog = new Dialog(this, R.style.dialog_bottom_full);
        } else {
            dialog = new Dialog(this, R.style.DialogTheme);
        }
        View view = View.inflate(this, R.layout.dialog_face_sex, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        BottomDialogEdgeToEdge.apply(dialog, view, true);
        dialog.findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_sex.setVisibility(View.GONE);
                tv_sex.setVisibility(View.VISIBLE);
                tv_sex.setText(getString(R.string.face_set_male));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_sex.setVisibility(View.GONE);
                tv_sex.setVisibility(View.VISIBLE);
                tv_sex.setText(getString(R.string.face_set_female));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Seeds the picker from the current birthday text, or from 1990-01-01 when it is empty.
     * DatePicker months are zero-based, so month 1 is passed as 0, and the zero-based month from
     * onDateSet goes straight to TimeUtils.getBirthday.
     */
    private void showBirthdayDialog() {
        int birthdayYear, birthdayMonth, birthdayDay;
        String birthday = tv_birthday.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            birthdayYear = TimeUtils.getBirthdayYear(birthday);
            birthdayMonth = TimeUtils.getBirthdayMonth(birthday);
            birthdayDay = TimeUtils.getBirthdayDay(birthday);
        } else {
            birthdayYear = 1990;
            birthdayMonth = 1;
            birthdayDay = 1;
        }
        DatePickerDialog dialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                tv_birthday.setVisibility(View.VISIBLE);
                image_birthday.setVisibility(View.GONE);
                tv_birthday.setText(TimeUtils.getBirthday(year, month, dayOfMonth));
            }
        },
                birthdayYear, birthdayMonth - 1, birthdayDay);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped before any action runs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.top_iv_left:
                finish();
                break;
            case R.id.layout_system_sex:
                // In details mode the sex, birthday and image fields are read-only, so these taps
                // do nothing.
                if (type != TYPE_DETAILS) {
                    showSexBottomDialog();
                }
                break;
            case R.id.layout_system_birthday:
                if (type != TYPE_DETAILS) {
                    showBirthdayDialog();
                }
                break;
            case R.id.top_iv_right:
                saveFace();
                break;
            case R.id.image:
                if (type != TYPE_DETAILS) {
                    // FaceUtils opens the image source chooser; its results come back through
                    // onActivityResult.
                    FaceUtils.getInstant().showBottomDialog(EditFaceActivity.this);
                }
                break;
            case R.id.top_img_right:
                showButtomSelectDialog();
                break;
            // In details mode this returns the current bean to the caller under ADD_FACE; in the
            // other modes it resubmits the edited face.
            case R.id.btn_restocking:
                if (type == TYPE_DETAILS) {
                    Intent intent = new Intent();
                    intent.putExtra(ADD_FACE, faceBean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    restocking();
                }
                break;
        }
    }

    /**
     * Action sheet for a stored face, opened from the top-right icon, which is visible only in
     * details mode. It uses the same API 35 style switch as the sex sheet.
     */
    private void showButtomSelectDialog() {
        Dialog dialog;
        if (Build.VERSION.SDK_INT >= 35) {
            dialog = new Dialog(this, R.style.dialog_bottom_full);
        } else {
            dialog = new Dialog(this, R.style.DialogTheme);
        }
        View view = View.inflate(this, R.layout.dialog_face_select, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        BottomDialogEdgeToEdge.apply(dialog, view, true);
        dialog.findViewById(R.id.tv_face_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inbound screen takes a list, so the single current bean is wrapped in one
                // and sent along with the did from the launching intent.
                ArrayList<FaceBean> mSelectFaces = new ArrayList<>();
                mSelectFaces.add(faceBean);
                Intent intent = new Intent(EditFaceActivity.this, FaceInboundActivity.class);
                intent.putExtra("Select_Face", mSelectFaces);
                intent.putExtra("did", did);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_face_storage_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditFaceActivity.this, FaceInboundLogActivity.class);
                intent.putExtra("Select_Face", faceBean);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_face_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to edit mode re-renders the same bean with editable fields; nothing is
                // written until saveFace.
                type = TYPE_EDIT;
                getData(faceBean);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_face_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the row by the bean's id and closes the screen without setting a result.
                manager.removeFaceDataByID(faceBean.getId());
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Validates and persists the face. A name is required. FaceUtils.saveFace returns the path of
     * a newly chosen image, or empty when none was chosen, and an image is required only when
     * adding.
     */
    private void saveFace() {
        String name = edt_name.getText().toString();
        String sex = tv_sex.getText().toString();
        String birthday = tv_birthday.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, getString(R.string.face_set_enterName));
            return;
        }
        String localImagePath = FaceUtils.getInstant().saveFace(this);
        if (TextUtils.isEmpty(localImagePath) && type == TYPE_ADD) {
            ToastUtil.showToast(this, getString(R.string.face_set_select_FaceImage));
            return;
        }
        // Converts the sex text back to a code: empty gives -1, the male string gives 1, and any
        // other text gives 2.
        int sexID = -1;
        if (!TextUtils.isEmpty(sex)) {
            if (getString(R.string.face_set_male).equals(sex)) {
                sexID = 1;
            } else {
                sexID = 2;
            }
        }
        // In add mode a new bean is inserted, returned under ADD_FACE, and the screen finishes.
        // Otherwise the existing bean is updated in place, keeping its old image unless a new one
        // was chosen, and the screen drops back to details. In both cases FaceUtils.deleteFile
        // runs after the database write.
        if (type == TYPE_ADD) {
            faceBean = new FaceBean();
            faceBean.setName(name);
            faceBean.setSex(sexID);
            faceBean.setBirthday(birthday);
            faceBean.setAccount(account);
            faceBean.setImagePath(localImagePath);
            manager.addFaceData(faceBean);
            FaceUtils.getInstant().deleteFile();
            Intent intent = new Intent();
            intent.putExtra(ADD_FACE, faceBean);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            faceBean.setName(name);
            faceBean.setSex(sexID);
            faceBean.setBirthday(birthday);
            if (!TextUtils.isEmpty(localImagePath)) {
                faceBean.setImagePath(localImagePath);
            }
            manager.updateFace(faceBean);
            FaceUtils.getInstant().deleteFile();
            type = TYPE_DETAILS;
            getData(faceBean);
        }
    }

    /**
     * Creates the loading dialog on first use and shows that same instance on every later call.
     */
    private void showLoadingDialog() {
        if (null == dialog) {
            dialog = new LoadingDialog(this, R.style.CommonDialogStyle);
        }
        dialog.show();
    }

    /**
     * Resubmits the edited face. The loading dialog is shown before validation, so each early
     * return must dismiss it, as the empty-name check does.
     */
    private void restocking() {
        showLoadingDialog();
        String name = edt_name.getText().toString();
        String sex = tv_sex.getText().toString();
        String birthday = tv_birthday.getText().toString();
        if (TextUtils.isEmpty(name)) {
            dialog.dismiss();
            ToastUtil.showToast(this, getString(R.string.face_set_enterName));
            return;
        }
        int sexID = -1;
        if (!TextUtils.isEmpty(sex)) {
            if (getString(R.string.face_set_male).equals(sex)) {
                sexID = 1;
            } else {
                sexID = 2;
            }
        }
        // Unlike saveFace, no image is required here; the bean keeps its old path if no new image
        // was chosen.
        String localImagePath = FaceUtils.getInstant().saveFace(this);
        UpdateFaceBean bean = new UpdateFaceBean();
        faceBean.setName(name);
        faceBean.setSex(sexID);
        faceBean.setBirthday(birthday);
        faceBean.setAccount(account);
        if (!TextUtils.isEmpty(localImagePath)) {
            faceBean.setImagePath(localImagePath);
        }
        // did and group fields come only from the last parsed error; without one, the request
        // carries just the face bean.
        if (faceLogBean != null) {
            bean.setDid(faceLogBean.getDid());
            bean.setGroupName(faceLogBean.getGroupName());
            bean.setGroupid(faceLogBean.getGroupID());
        }
        bean.setFaceBean(faceBean);
        // mHandler is handed to FaceNetworkUtils so timeout messages reach this screen.
        FaceNetworkUtils.getInstant().setHandler(mHandler);
        FaceNetworkUtils.getInstant().updateFaceByOne(bean, new OnFaceUpdateListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinished(ArrayList<FaceBean> beans) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only the first returned bean is examined. A null or empty list just closes the
                // loading dialog.
                if (beans != null && beans.size() > 0) {
                    faceInboundUI(beans.get(0));
                }
            }
        });
    }

    /**
     * On success, switches the views to details, returns the face under "Select_Face" rather than
     * ADD_FACE, and finishes. On failure, it replaces faceLogBean with the newly parsed error and
     * shows the message both inline and as a toast, leaving type unchanged so the user can retry.
     */
    private void faceInboundUI(FaceBean face) {
        if (TextUtils.isEmpty(face.getErrorInfo())) { //上传成功
            layout_error.setVisibility(View.GONE);
            tv_title.setText(face.getName());
            edt_name.setVisibility(View.GONE);
            layout_reselect.setVisibility(View.GONE);
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(face.getName());
            type = TYPE_DETAILS;
            Intent intent = new Intent();
            intent.putExtra("Select_Face", face);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            faceLogBean = GsonUtils.fromJson(face.getErrorInfo(), FaceLogBean.class);
            if (faceLogBean != null) {
                tv_error.setText(faceLogBean.getMsg());
                ToastUtil.showToast(this, faceLogBean.getMsg());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0xAA) {
                FaceUtils.getInstant().startUCrop(FaceUtils.getInstant().getCameraUri(), this);
            } else if (requestCode == 0xA3) {
                FaceUtils.getInstant().startUCrop(data.getData(), this);
            } else if (requestCode == 0xA1) {
                FaceUtils.getInstant().useCamera(this);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                image.setImageBitmap(BitmapFactory.decodeFile(resultUri.getEncodedPath()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        if (type == TYPE_DETAILS) {
            updateFace();
        }
    }

    /**
     * Replaces faceBean with the database copy found by the current bean's id.
     */
    private void updateFace() {
        faceBean = manager.getFaceByID(faceBean.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FaceNetworkUtils.getInstant().onDestroy();
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Hands broadcasts of the filtered action to FaceNetworkUtils for parsing, but only while the
     * activity is resumed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResume) {
                FaceNetworkUtils.getInstant().parseXML(EditFaceActivity.this, intent);
            }
        }
    };

    /**
     * Runs on the main thread; message 40961 is routed to FaceNetworkUtils and any other message
     * is ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request timed out
                case 40961:
                    FaceNetworkUtils.getInstant().timeOutRequest(EditFaceActivity.this);
                    break;
            }
        }
    };
}
