/*
 * Each button wired in onCreate starts a system activity for a result, tagged by request code.
 * onActivityResult decodes the answer by that code, writes it as a JPEG and finishes on every
 * path, so one activity instance handles a single pick.
 */
package com.melvetia.core.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.melvetia.core.UnityPluginManager;
import com.melvetia.qp.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo or picks one from the gallery, saves it at the "save_path" extra and tells Unity.
 */
public class PhotoActivity extends Activity implements View.OnClickListener
{
	static final int REQUEST_CAMERA = 1;
	static final int REQUEST_GALLERY = 2;
	private String savePath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_camera_view);
		// Read once here; if the extra is missing, savePath is null and new File(savePath) later
		// throws, landing in the catch that only logs.
		savePath = getIntent().getStringExtra("save_path");
		findViewById(R.id.takePhoto).setOnClickListener(this);
		findViewById(R.id.selectPhoto).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.takePhoto)
		{
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		}
		else if (v.getId() == R.id.selectPhoto)
		{
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
		}
		else
		{
			// Any other view, the cancel button included, closes without a result.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null)
		{
			try
			{
				// The camera answers a small picture in "data", the gallery a content Uri.
				Bitmap bitmap = requestCode == REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data")
						: BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				File file = new File(savePath);
				// Creates any missing parent folders before the stream opens the file.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				// Quality 90 of 100; the stream is closed before Unity is told, so the file is
				// complete by the time the path is sent.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				UnityPluginManager.SendPhotoResult(savePath);
			}
			catch (Exception e)
			{
				UnityPluginManager.PrintLog("PhotoActivity: " + e);
			}
		}
		// Reached on cancel, failure and success alike, so the activity never stays open after one
		// answer.
		finish();
	}
}
