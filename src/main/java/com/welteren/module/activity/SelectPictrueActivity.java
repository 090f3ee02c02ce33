/*
 * Picks an image as soon as it is created, using the camera or the system gallery depending on the
 * "type" extra. Request code 1 is the camera and 2 is the gallery. onActivityResult shows the
 * preview for a successful result and finishes the activity on any other result code.
 */
package com.welteren.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.module.R;
import com.welteren.module.utils.CallSystemTools;
import com.welteren.module.utils.Const;
import com.welteren.module.utils.PublicEnum;
import com.welteren.module.utils.PublicFunction;
import com.welteren.module.utils.ToastUtil;

public class SelectPictrueActivity extends Activity
{
	private int type;
	private RelativeLayout rl_preview;
	private ImageView iv_preview;
	private Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pictrue);
		// Defaults to the gallery when no "type" extra is given.
		type = getIntent().getIntExtra("type", PublicEnum.GET_PIC_FROM_LOCATION.getCode());
		initView();
		initHandler();
		initTask();
	}

	public void initView()
	{
		rl_preview = (RelativeLayout) findViewById(R.id.rl_preview);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
	}

	public void initHandler()
	{

	}

	public void selectPicFromCamera()
	{
		if (PublicFunction.isExitsSdcard())
		{
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its photo to Const.photoUri, which is why the case 1 result reads
			// no Intent data.
			it.putExtra(MediaStore.EXTRA_OUTPUT, Const.photoUri);
			startActivityForResult(it, 1);
		}
		else
		{
			// Without external storage the camera is not launched; a toast saying no sdcard was
			// found is shown and the activity stays open.
			ToastUtil.showToast(this.getApplicationContext(), "未发现sdcard");
		}
	}

	public void initTask()
	{
		// A type that matches neither code launches nothing.
		if (PublicEnum.GET_PIC_FROM_CAMERA.getCode() == type)
		{// 从相机选择
			selectPicFromCamera();
		}
		else if (PublicEnum.GET_PIC_FROM_LOCATION.getCode() == type)
		{// 从本地选择
			CallSystemTools.callSystemPhoto(this, 2);
		}
	}

	public void doClick(View v)
	{
		if (R.id.tv_cancle_send_image == v.getId())
		{
			this.finish();
		}
		else if (R.id.tv_cancle_send_image == v.getId())
		{
			this.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// Camera result: the helper receives iv_preview itself and decodes within a 200dp by 200dp
		// bound.
		case 1:
			if (Activity.RESULT_OK == resultCode)
			{
				rl_preview.setVisibility(View.VISIBLE);
				bm = CallSystemTools.getPictrueFromCamera(this, iv_preview, PublicFunction.dip2px(this, 200), PublicFunction.dip2px(this, 200));
			}
			else
			{
				// Cancelling the picker or camera closes this screen as well.
				this.finish();
			}
			break;
		case 2:
			if (Activity.RESULT_OK == resultCode)
			{
				rl_preview.setVisibility(View.VISIBLE);
				// Gallery result: decoded within a 300dp bound from the returned Intent, then set
				// on the preview here.
				bm = CallSystemTools.getSystemPhotoResult(this, data, PublicFunction.dip2px(this, 300), PublicFunction.dip2px(this, 300));
				iv_preview.setImageBitmap(bm);
			}
			else
			{
				this.finish();
			}
			break;

		default:
			break;
		}

		
	}

}
