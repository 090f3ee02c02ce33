/*
 * Bottom-anchored dialog that shows support contacts. It opens the phone dialer for either of two
 * numbers and saves a bundled QR image to the DCIM folder on long press. The constructor fixes the
 * order: set the content, resize the window to full-width bottom, apply edge-to-edge handling,
 * then wire the listeners in initData. Saving decodes the image on the calling thread, then writes
 * the file on a new thread that shows a toast with the result.
 */
package com.velleno.p6slite.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.BottomDialogEdgeToEdge;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 支持 PopupWindow
 */
public class SupportPopupWindow extends Dialog {

    protected Context mContext;

    public SupportPopupWindow(Context context) {
        // On API 35 and above a full bottom theme is used; older versions get the common dialog
        // theme.
        super(context, Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : R.style.common_dialog);
        this.mContext = context;
        setContentView(R.layout.layout_support_popup_window);
        changeDialogStyle();
        // Needs the content already set, since it takes the first child of the window's content
        // frame.
        BottomDialogEdgeToEdge.apply(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
        // Runs last so that every view it looks up already exists.
        initData();
    }

    protected void initData() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.img_qrcode).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveImage(R.drawable.rcode);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        findViewById(R.id.line_phone_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("15500000001");
            }
        });
        findViewById(R.id.line_phone_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("15500000002");
            }
        });
    }

    /**
     * Turns the dialog into a full-width, wrap-height sheet pinned to the bottom. It returns early
     * when the window or its attributes are missing.
     */
    private void changeDialogStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes == null) {
            return;
        }
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        // Clears the decor padding so the sheet can reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(attributes);
    }

    private void callPhone(String cellphones) {
        // ACTION_DIAL only fills in the dialer with the number; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + cellphones);
        intent.setData(data);
        mContext.startActivity(intent);
    }

    private void saveImage(int resid) {
        //将二维码转换成图像
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);
        // The file write runs off the calling thread. That thread has no Looper, so Looper.prepare
        // is called before the toast, and Looper.loop follows so the toast can be processed.
        Runnable saveFileRunnable = new Runnable() {
            @Override
            public void run() {
                if (saveImageToGallery(bitmap, mContext)) {
                    Looper.prepare();
                    ToastUtil.showToast(mContext, "保存成功");
                    Looper.loop();
                } else {
                    Looper.prepare();
                    ToastUtil.showToast(mContext, "保存失败");
                    Looper.loop();
                }
            }
        };
        new Thread(saveFileRunnable).start();
    }

    /**
     * 保存发送到相册
     * @param bmp
     * @param context
     * @return
     */
    public boolean saveImageToGallery(Bitmap bmp,Context context) {
        // 首先保存图片
        File file = new File("" + getDCIM());
        if (!file.exists()) {
            file.mkdir();
        }
        // The current time in milliseconds serves as the file name, so each save creates a new
        // file instead of overwriting one.
        String fileName = System.currentTimeMillis() + ".png";
        File appDir = new File(file, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(appDir);
            // Reports whether the bitmap was encoded; quality 100 is the maximum.
            boolean compress = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(appDir);
            // Asks the media scanner to index the new file so gallery apps can list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // Any file or I/O exception is printed and falls through to return false.
            return compress != false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers an existing lower-case dcim folder, then an existing DCIM, and otherwise tries to
     * create DCIM. It returns an empty string when storage is not mounted or creation fails.
     */
    public String getDCIM() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            String path1 = Environment.getExternalStorageDirectory().getPath() + "/dcim";
            File file1 = new File(path1);
            if (file1.exists()) {
                return path1;
            } else {
                String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
                File file = new File(path);
                if (file.exists()) {
                    return path;
                } else {
                    return file.mkdir() ? path : "";
                }
            }
        }
        return "";
    }
}
