/*
 * Lets the user pick a device screen theme from a two-column grid holding a custom-image slot
 * (type 0) and nine preset images (types 1 to 9). The device id and a serialized
 * ScreenManagementCfg come in through the intent. Choosing a theme reads that theme's image bytes
 * and uploads them to the device. Only if the upload succeeds is the config XML sent, and only if
 * that also succeeds does the local selection change. The custom slot is filled by a chain of
 * steps: storage permission, gallery chooser, crop, compress, then upload. On leaving, the edited
 * config is returned only if some save succeeded.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.ScreenThemeAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdDeviceCustomFunction;
import com.velleno.p6slite.cmd.system.CmdScreenManagement;
import com.velleno.p6slite.model.ScreenManagementCfg;
import com.velleno.p6slite.model.ScreenThemeItem;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenThemeImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenThemeActivity extends BaseActivity implements ScreenThemeAdapter.OnThemeActionListener {

    public static final String EXTRA_DID = "did";
    public static final String EXTRA_CFG = "screen_management_cfg";
    /**
     * Same key as EXTRA_CFG, so the caller reads the result config under the key it used to send
     * it.
     */
    public static final String RESULT_CFG = "screen_management_cfg";

    /**
     * One custom slot plus nine presets; valid theme types are 0 to 9, and any other value is
     * reset to 0 on entry.
     */
    private static final int THEME_COUNT = 10;
    private static final int REQUEST_GALLERY = 1001;

    /**
     * Index i holds the preset for theme type i + 1, because type 0 is the custom image.
     */
    private static final int[] PRESET_DRAWABLES = {
            R.drawable.ic_screen_management_01,
            R.drawable.ic_screen_management_02,
            R.drawable.ic_screen_management_03,
            R.drawable.ic_screen_management_04,
            R.drawable.ic_screen_management_05,
            R.drawable.ic_screen_management_06,
            R.drawable.ic_screen_management_07,
            R.drawable.ic_screen_management_08,
            R.drawable.ic_screen_management_09};

    private RecyclerView rvScreenTheme;
    private ScreenThemeAdapter adapter;

    private String mDid;
    private ScreenManagementCfg mCfg;
    /**
     * Theme confirmed by the device; it changes only after a successful config save or a crop of a
     * new custom image.
     */
    private int selectedThemeType;
    private String customImagePath;
    private boolean hasCustomImage;
    /**
     * Set once any config save succeeds; it decides whether a result is returned.
     */
    private boolean cfgUpdated;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_theme;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.screen_theme_page_title));
        rvScreenTheme = findViewById(R.id.rv_screen_theme);
        rvScreenTheme.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new ScreenThemeAdapter();
        adapter.setListener(this);
        rvScreenTheme.setAdapter(adapter);
        // Needs the adapter created just above, because refreshTimeDisplay pushes the clock text
        // into it.
        refreshTimeDisplay();
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra(EXTRA_DID);
        mCfg = (ScreenManagementCfg) getIntent().getSerializableExtra(EXTRA_CFG);
        // Without a config there is nothing to edit or return, so the screen closes at once.
        if (mCfg == null) {
            finish();
            return;
        }
        selectedThemeType = mCfg.CurrentScreenThemeType;
        // An out-of-range value such as 12 or -1 becomes 0 in both the local copy and mCfg, so a
        // later upload never carries it.
        if (selectedThemeType < 0 || selectedThemeType >= THEME_COUNT) {
            selectedThemeType = 0;
            mCfg.CurrentScreenThemeType = 0;
        }
        // The path is computed even when no file exists yet; hasCustomImage decides whether it is
        // used.
        customImagePath = ScreenThemeImageHelper.getCustomImageFile(mContext, mDid).getAbsolutePath();
        hasCustomImage = ScreenThemeImageHelper.hasCustomImage(mContext, mDid);
        buildThemeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the time preview current after returning from the gallery or the crop screen.
        refreshTimeDisplay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the flag that pickCustomImage sets before it opens the gallery.
        MyApplication.isNotDisconnectAll = false;
    }

    @Override
    protected void clickLeft() {
        // Both back paths go through the same method, so the result is set the same way.
        returnResultAndFinish();
    }

    @Override
    public void onBackPressed() {
        returnResultAndFinish();
    }

    private void refreshTimeDisplay() {
        Date now = new Date();
        String timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now);
        String dateText;
        if (LanguageTypeUtils.isChinese(mContext)) {
            dateText = formatChineseDate(now);
        } else {
            dateText = formatInternationalDate(now);
        }
        adapter.setTimeText(timeText, dateText);
    }

    private String formatChineseDate(Date date) {
        // Month, day and short weekday with Chinese characters, always in the Chinese locale
        // regardless of the default.
        return new SimpleDateFormat("M月d日EEE", Locale.CHINA).format(date);
    }

    private String formatInternationalDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM ", Locale.ENGLISH);
        // The day number is appended by hand to add an ordinal suffix; for example, Wednesday 5
        // March gives "Wed Mar " + 5 + "th" = "Wed Mar 5th".
        return format.format(date) + day + getDayOrdinalSuffix(day);
    }

    private String getDayOrdinalSuffix(int day) {
        // 11, 12 and 13 take "th" even though their last digit is 1, 2 or 3; for example, 12 gives
        // "12th" but 22 gives "22nd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private void buildThemeList() {
        List<ScreenThemeItem> items = new ArrayList<>();

        // Theme type 0 is the user's custom image
        ScreenThemeItem custom = new ScreenThemeItem();
        custom.themeType = 0;
        custom.isCustom = true;
        // The custom slot carries the image state and path so the adapter can tell an empty slot
        // from a filled one.
        custom.hasCustomImage = hasCustomImage;
        custom.customImagePath = customImagePath;
        custom.isSelected = selectedThemeType == 0;
        items.add(custom);

        for (int i = 0; i < PRESET_DRAWABLES.length; i++) {
            ScreenThemeItem item = new ScreenThemeItem();
            // For example, index 0 becomes type 1 and index 8 becomes type 9.
            item.themeType = i + 1;
            item.presetDrawableRes = PRESET_DRAWABLES[i];
            item.isSelected = selectedThemeType == item.themeType;
            items.add(item);
        }

        adapter.setList(items);
    }

    @Override
    public void onThemeClick(int position, ScreenThemeItem item) {
        if (item.isCustom) {
            // Tapping an empty custom slot opens the picker instead of selecting a theme that has
            // no image.
            if (!item.hasCustomImage) {
                pickCustomImage();
                return;
            }
            applyThemeType(0);
        } else {
            applyThemeType(item.themeType);
        }
    }

    @Override
    public void onModifyClick(int position, ScreenThemeItem item) {
        // Always starts a new pick, even when a custom image already exists.
        pickCustomImage();
    }

    private void pickCustomImage() {
        PermissionUtils.checkStoragePermission(this, isGranted -> {
            // If permission is refused, nothing happens and no message is shown.
            if (!isGranted) {
                return;
            }
            MyApplication.isNotDisconnectAll = true;
            Intent intent = ScreenThemeImageHelper.buildGalleryPickIntent();
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_album)),
                    REQUEST_GALLERY);
        });
    }

    private void applyThemeType(int themeType) {
        // Guards callers other than onThemeClick against selecting an empty custom slot.
        if (themeType == 0 && !hasCustomImage) {
            pickCustomImage();
            return;
        }
        // Written before the upload so saveThemeType serializes the new type. If either step
        // fails, mCfg keeps the attempted type while selectedThemeType keeps the old one.
        mCfg.CurrentScreenThemeType = themeType;
        uploadThemeImageAndSave(themeType);
    }

    private void uploadThemeImageAndSave(int themeType) {
        byte[] imageData;
        try {
            // A read error and empty data both stop before the dialog is shown, so no dialog is
            // left open.
            imageData = ScreenThemeImageHelper.readThemeImageBytes(mContext, mDid, themeType);
        } catch (Exception e) {
            showToast(R.string.save_failed);
            return;
        }
        if (imageData == null || imageData.length == 0) {
            showToast(R.string.save_failed);
            return;
        }
        // The dialog stays open across both device commands and is closed in every final callback.
        showCommonDialog();
        new CmdDeviceCustomFunction(mCmdManager).putDeviceCustomInfo(mDid,
                29,
                imageData,
                new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS mRESPONSESTATUS, Intent intent) {
                        // Upload success does not close the dialog, because the config save
                        // continues the chain.
                        saveThemeType(themeType);
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS mRESPONSESTATUS, Intent intent) {
                        dismissCommonDialog();
                        showToast(R.string.save_failed);
                    }
                });
    }

    private void saveThemeType(int themeType) {
        // Serializes mCfg, whose type was already set in applyThemeType or onCustomImageCropped.
        String cfgXml = PutXMLString.getScreenManagementCfgXml(mCfg);
        new CmdScreenManagement(mCmdManager).setScreenManagement(mDid, cfgXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS mRESPONSESTATUS, Intent intent) {
                dismissCommonDialog();
                selectedThemeType = themeType;
                cfgUpdated = true;
                // For the custom theme, the image state is read again from storage so the grid
                // shows the file just written.
                if (themeType == 0) {
                    hasCustomImage = ScreenThemeImageHelper.hasCustomImage(mContext, mDid);
                    customImagePath = ScreenThemeImageHelper.getCustomImageFile(mContext, mDid).getAbsolutePath();
                    adapter.refreshCustomTheme(customImagePath, hasCustomImage, themeType);
                } else {
                    adapter.setSelectedThemeType(themeType);
                }
                refreshTimeDisplay();
                showToast(R.string.save_ok);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS mRESPONSESTATUS, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    private void returnResultAndFinish() {
        // With no successful save, no result is set, so the caller gets the platform default
        // RESULT_CANCELED.
        if (cfgUpdated) {
            Intent result = new Intent();
            result.putExtra(RESULT_CFG, mCfg);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void onCustomImageCropped() {
        // If compression fails, the flow stops before any state or selection changes.
        if (!ScreenThemeImageHelper.compressCustomImage(mContext, mDid)) {
            showToast(R.string.save_failed);
            return;
        }
        hasCustomImage = ScreenThemeImageHelper.hasCustomImage(mContext, mDid);
        customImagePath = ScreenThemeImageHelper.getCustomImageFile(mContext, mDid).getAbsolutePath();
        // Selects the custom slot in the grid right away. The device is updated only if the
        // following upload and config save succeed.
        mCfg.CurrentScreenThemeType = 0;
        selectedThemeType = 0;
        adapter.refreshCustomTheme(customImagePath, hasCustomImage, 0);
        uploadThemeImageAndSave(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY) {
            // A cancelled gallery pick returns quietly with no message.
            if (resultCode != RESULT_OK) {
                return;
            }
            Uri sourceUri = ScreenThemeImageHelper.getPickImageUri(data);
            if (sourceUri == null) {
                showToast(R.string.save_failed);
                return;
            }
            // A crop that cannot start is reported. Otherwise the flow continues when the crop
            // screen returns with UCrop.REQUEST_CROP.
            if (!ScreenThemeImageHelper.startCrop(this, sourceUri, mDid)) {
                showToast(R.string.save_failed);
            }
            return;
        }
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == UCrop.RESULT_ERROR) {
                // The error intent may be null, so the log message falls back to an empty string.
                Throwable error = data != null ? UCrop.getError(data) : null;
                LogUtils.e("ScreenTheme", "crop error: " + (error != null ? error.getMessage() : ""));
                showToast(R.string.save_failed);
                return;
            }
            if (resultCode == RESULT_OK) {
                // The crop should have written the custom image file. If it is missing,
                // compressing is skipped. Other result codes, such as a cancelled crop, are
                // ignored.
                if (!ScreenThemeImageHelper.hasCustomImage(mContext, mDid)) {
                    showToast(R.string.save_failed);
                    return;
                }
                onCustomImageCropped();
            }
        }
    }
}
