/*
 * Shows a background image with draggable text notes over it and can flatten both into the device
 * wallpaper. onCreate loads saved notes from GraffitinotesDatabase and attaches them to the root
 * layout with this activity as their touch listener. Once storage permission is confirmed,
 * onContentChanged loads the background from an internal backup file, or from the current
 * wallpaper, which CopyWallpaper then saves as that backup. Request code 21 runs the note editor
 * (SettingsActivity) and 20 runs an image pick-and-crop. The OK button saves the notes and hands
 * the composed bitmap to PlaceWallpaper. All paths share the views list and the bitmap field.
 */
package net.mivira.android.graffitinotes.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.mivira.android.graffitinotes.R;
import net.mivira.android.graffitinotes.model.GraffitinotesDatabase;
import net.mivira.android.graffitinotes.model.TextItem;
import net.mivira.android.graffitinotes.utils.Constants;

public class GraffitiNotesMainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, Constants {

	protected static final String TAG = "GraffitiNotesMain";

	RelativeLayout rootLayout;
	ImageView mImage, trash;

	RelativeLayout waitView;

	/**
	 * Note views in the order they were added; an item's list position is its index here. Deleted
	 * notes leave a null slot instead of being removed, so the indexes of later items stay valid.
	 */
	private List<View> views = new ArrayList<View>();

	/**
	 * Offset from the finger's raw screen position to the item's margins, recorded on ACTION_DOWN
	 * so a drag keeps the grab point under the finger.
	 */
	private int xDelta;
	private int yDelta;
	private int motionDownX;
	private int motionDownY;

	/**
	 * Last drag position that fell outside the button corners. It is shared by all items and
	 * starts at 0,0.
	 */
	private int correctX = 0;
	private int correctY = 0;

	private int buttonW, buttonH;
	/**
	 * Set during a drag while the item sits in the bottom-right trash zone; read when the finger
	 * lifts.
	 */
	private boolean trashCovered = false;

	private ImageButton okButton;
	private ImageButton setImageButton;

	private boolean startLeadbolt = false;

	private ImageButton setStickerButton;

	Bitmap bitmap;
	private Context context;

	/**
	 * Wallpaper size in pixels, used both for the crop request and for scaling notes onto the
	 * final bitmap.
	 */
	int desiredWidth;
	int desiredHeight;
	private boolean havePermission = false;
    private static final int MY_PERMISSIONS_REQUEST = 104;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		context = this;

		// getDimension returns pixels as a float; the cast truncates it.
		buttonW = (int) getResources().getDimension(R.dimen.main_screen_button_width);
		buttonH = (int) getResources().getDimension(R.dimen.main_screen_button_height);

		WallpaperManager mWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
		desiredHeight = mWallpaperManager.getDesiredMinimumHeight();
		desiredWidth = mWallpaperManager.getDesiredMinimumWidth();

		rootLayout = (RelativeLayout) findViewById(R.id.root);
		okButton = (ImageButton) findViewById(R.id.main_ok_button);
		setImageButton = (ImageButton) findViewById(R.id.main_image_button);
		setStickerButton = (ImageButton) findViewById(R.id.main_sticker_button);
		trash = (ImageView) findViewById(R.id.main_trash_button);

		waitView = (RelativeLayout) findViewById(R.id.wait_form);
		mImage = (ImageView) findViewById(R.id.image);

		okButton.setOnClickListener(this);
		setImageButton.setOnClickListener(this);
		setStickerButton.setOnClickListener(this);

		// Replaces the empty initial list with the notes stored earlier.
		views = GraffitinotesDatabase.readDBToList(getApplicationContext());

		for (View v : views) {
			v.setOnTouchListener(this);
			v.invalidate();
			rootLayout.addView(v);
		}
		rootLayout.invalidate();

        // The flag starts false in every new instance, so the check runs on every creation.
        if (!havePermission) {
            checkPermissions();
        }
	}

    /**
     * Collects the permissions not yet granted. If none are missing, it loads the background at
     * once; otherwise the answer arrives in onRequestPermissionsResult.
     */
    public void checkPermissions() {
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MY_PERMISSIONS_REQUEST);
        } else {
            havePermission = true;
            // Called directly because the framework's own call during setContentView returned
            // early before permission was known.
            onContentChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's own permission request code is handled.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                int grantCount = 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        grantCount++;
                    }
                }
                // All requested permissions must be granted. An empty result array, as from a
                // cancelled request, grants nothing.
                if (grantResults.length > 0 && grantCount == grantResults.length) {
                    havePermission = true;
                    onContentChanged();
                }
            }
            break;
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
        super.onContentChanged();
        if (!havePermission)
            return;

        // Internal-storage copy of the last background, written by CopyWallpaper or by the
        // request-20 result.
        File backupFile = new File(getApplicationContext().getFilesDir(), "temporary_holder.jpg");
        if (backupFile.exists()) {
            setImageFromFile(backupFile);
        } else {
            setDefaultWallpaperImage(backupFile);
        }
	}

    private void setImageFromFile(File backupFile) {
        // The backup file exists. Set mImage to its contents.
        bitmap = BitmapFactory.decodeFile(backupFile.getPath());
        mImage.setImageBitmap(bitmap);
    }

    private void setDefaultWallpaperImage(File backupFile) {
        // The cast below requires the wallpaper drawable to be a BitmapDrawable. The bitmap is
        // then saved in the background so later launches take the backup-file path.
        WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
        Drawable dr = wm.getDrawable();
        bitmap = ((BitmapDrawable) dr).getBitmap();
        mImage.setImageBitmap(bitmap);
        CopyWallpaper tread = new CopyWallpaper(getApplicationContext());
        tread.execute(bitmap);
    }



    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 21 is the note editor result and 20 is the image pick-and-crop result.
		switch (requestCode) {
		case 21:
			if (resultCode == Activity.RESULT_OK && data != null) {

				// here we have to receive object with attributes
				boolean editExisted = data.getBooleanExtra("EditExisted", false);
				int position = data.getIntExtra("ItemNumber", -1);

				TextItem tv;

				if (!editExisted) {

					tv = new TextItem(getApplicationContext());
				} else {

					tv = (TextItem) views.get(position);

				}
				tv.restoreFromIntent(data);
				tv.refresh();


				if (!editExisted) {

					// A new note is centred using the size reported by the editor; for example, a
					// root width of 720 and a text width of 100 give leftMargin (720 - 100) / 2 =
					// 310.
					int textHeight = data.getIntExtra("TextHeight", 100);
					int textWidth = data.getIntExtra("TextWidth", 100);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = (rootLayout.getWidth() - textWidth) / 2;
					layoutParams.topMargin = (rootLayout.getHeight() - textHeight) / 2;

					tv.setLayoutParams(layoutParams);
					tv.makeItNotEditable();
					tv.setOnTouchListener(this);
					// Set to the current size so it equals the index the item gets from the add
					// below.
					tv.setListPosition(views.size());

					views.add(tv);
					rootLayout.addView(tv);
				} else {

					// An edited note keeps its place; only negative margins are pulled back to 0.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
					
					if(layoutParams.leftMargin < 0)
						layoutParams.leftMargin = 0;
					if(layoutParams.topMargin < 0)
						layoutParams.topMargin = 0;
					
					tv.setLayoutParams(layoutParams);
				}
			}
			break;
		case 20:
			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {

					// Makes sure the external temp file exists, creating it when storage is
					// mounted; the crop output was directed to the same file through EXTRA_OUTPUT.
					getTempFile();
					String path = Environment.getExternalStorageDirectory() + "/temporary_holder.jpg";
					
					try {
						// The copy in internal storage is what onContentChanged finds on the next
						// start. A failed copy is only logged, and the image is still shown from
						// the external path.
						copy(new File(path), new File(getApplicationContext().getFilesDir(), "temporary_holder.jpg"));

					} catch (IOException e) {
						Log.i(TAG, "not copied");
						e.printStackTrace();
					}
					
					// Releases the old bitmap's memory before it is replaced.
					if (bitmap != null) {
		                    bitmap.recycle();
		                }
		                bitmap = null;

					bitmap = BitmapFactory.decodeFile(path);
					mImage.setImageBitmap(bitmap);
					
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves every note into an offscreen layout the size of the wallpaper and draws it onto a copy
	 * of the background. Positions scale by wallpaper size over root size; with desiredWidth 1440
	 * and a root width of 720 the ratio is 2, so a note whose left edge is 100 is drawn at 200.
	 */
	private void placeBitmapFromViewOnWall() {

		
		// Without the storage permission no background was loaded, so there is nothing to draw on.
		if (bitmap == null)
			return;

		// The copy is mutable, as Canvas needs, and leaves the displayed bitmap untouched.
		Bitmap btm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(btm);

		float ratioScaleW = ((float)desiredWidth/(float)rootLayout.getWidth());
		float ratioScaleH = ((float)desiredHeight/(float)rootLayout.getHeight());

		
		// A view can have only one parent, so each note is removed from rootLayout before being
		// added here.
		RelativeLayout rootViewLayout = new RelativeLayout(getApplicationContext());
		rootViewLayout.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, desiredHeight));
		
		if (!views.isEmpty()) {
            for (View v : views) {
                if (v != null) {
                    rootLayout.removeView(v);
                    // Sets each note's bounds directly in wallpaper coordinates, scaling left and
                    // right by the width ratio and top and bottom by the height ratio.
                    v.layout((int) (v.getLeft() * ratioScaleW), (int) (v.getTop() * ratioScaleH), (int) (v.getRight() * ratioScaleW), (int) (v.getBottom() * ratioScaleH));
                    v.requestLayout();
                    v.invalidate();
                    rootViewLayout.addView(v);
                }
            }
        }
		
		rootViewLayout.requestLayout();
		
		
		rootViewLayout.draw(canvas);
		
		// The visible, clickable wait view blocks touches until PlaceWallpaper finishes and the
		// activity closes.
		waitView.setVisibility(View.VISIBLE);
		waitView.setClickable(true);
		TextView waitTV = (TextView) findViewById(R.id.please_wait_text);
		waitTV.setText(getResources().getString(R.string.please_wait));
		
		PlaceWallpaper tread = new PlaceWallpaper(getApplicationContext());
		tread.execute(btm);
		
	}

	
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns the external temp file, creating it if needed, or null when external storage is not
	 * mounted. A failed create is only logged, and the file object is still returned.
	 */
	private File getTempFile() {
		if (isSDCARDMounted()) {
			File f = new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg");
			try {
				f.createNewFile();
			} catch (IOException e) {
				Log.i(TAG, "exeption!");

			}
			return f;
		} else {
			return null;
		}
	}

	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates stay stable while the view itself moves, unlike view-relative
		// ones.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// The listener is only attached to items of the views list, which are cast to TextItem
		// here.
		TextItem selectedObject = (TextItem) view;
		final int position = selectedObject.getListPosition();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Example: a touch at X 300 on an item with leftMargin 250 gives xDelta 50; moving to
			// X 400 then places the item at 350.
			xDelta = X - lParams.leftMargin;
			yDelta = Y - lParams.topMargin;
			motionDownX = X;
			motionDownY = Y;
			break;
		case MotionEvent.ACTION_UP:
			view.performClick();
			// A touch released where it started counts as a tap: open the editor
			if (X == motionDownX && Y == motionDownY) {
				Intent i = new Intent(GraffitiNotesMainActivity.this, SettingsActivity.class);
				selectedObject.fillInIntent(i);
				i.putExtra("EditExisted", true);
				startActivityForResult(i, 21);

			}

			if (trashCovered) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.are_you_sure);
				builder.setCancelable(true);

				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						// Yes deletes the note at the position captured when this touch was
						// handled.
						removeTextItem(position);
						trash.setBackgroundResource(R.drawable.white_bg);
						trashCovered = false;
					}
				});

				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						// No moves the note just out of the trash zone.
						moveAvayTextItem(position);
						trash.setBackgroundResource(R.drawable.white_bg);
						trashCovered = false;
					}
				});

				// Back or a tap outside closes the dialog as well; the note then stays where it is.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						trash.setBackgroundResource(R.drawable.white_bg);
						trashCovered = false;
					}
				});

				builder.show();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			int x = X - xDelta;
			int y = Y - yDelta;

			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}

			// Keeps the item's right edge inside the root layout; the same holds for the bottom
			// edge below.
			int maxBouduaryX = rootLayout.getWidth() - view.getWidth();
			if (x > maxBouduaryX) {
				x = maxBouduaryX;
			}

			int maxBouduaryY = rootLayout.getHeight() - view.getHeight();
			if (y > maxBouduaryY) {
				y = maxBouduaryY;
			}

			// Keep the item off the button corners; fall back to the last allowed position
			if ((x < buttonW && y < buttonH) || (x < buttonW && y > (rootLayout.getHeight() - view.getHeight() - buttonH)) || (x > (rootLayout.getWidth() - view.getWidth() - buttonW) && y < buttonH)) {
				x = correctX;
				y = correctY;
			} else {
				correctX = x;
				correctY = y;
			}

			// The bottom-right corner is the trash zone; entering it highlights the trash button.
			if ((x > (rootLayout.getWidth() - view.getWidth() - buttonW) && y > (rootLayout.getHeight() - view.getHeight() - buttonH))) {
				trash.setBackgroundResource(R.drawable.black_red_bg);
				trashCovered = true;
			} else {
				trash.setBackgroundResource(R.drawable.white_bg);
				trashCovered = false;
			}

			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		rootLayout.invalidate();
		return true;
	}

	private void removeTextItem(int listPosition) {

		// Removes the view from the screen and nulls its slot, so every other item keeps its list
		// position.
		View selectedObject = views.get(listPosition);

		rootLayout.removeView(selectedObject);

		views.set(listPosition, null);

	}

	private void moveAvayTextItem(int listPosition) {
		View selectedObject = views.get(listPosition);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedObject.getLayoutParams();

		// Places the item exactly on the trash-zone boundary. The zone test uses strict
		// greater-than, so at these coordinates trashCovered stays false.
		int x = rootLayout.getWidth() - selectedObject.getWidth() - buttonW;
		int y = rootLayout.getHeight() - selectedObject.getHeight() - buttonH;

		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		layoutParams.rightMargin = -250;
		layoutParams.bottomMargin = -250;
		selectedObject.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_sticker_button:
			final Intent intent = new Intent(GraffitiNotesMainActivity.this, SettingsActivity.class);
			startActivityForResult(intent, 21);
			break;
		case R.id.main_ok_button:
			// The database is cleared and rewritten only when the list is non-empty; an empty list
			// leaves the stored notes as they were.
			if (!views.isEmpty()) {
				Context context = getApplicationContext();

				GraffitinotesDatabase.clearDB(context);
				GraffitinotesDatabase.addAllNotesToDB(context, views);
			}
			
			placeBitmapFromViewOnWall();
			
			break;
		case R.id.main_image_button:
			// The crop is written to the external temp file, which needs mounted storage.
			if (!isSDCARDMounted())
				break;
			// The crop extras ask for output at the wallpaper's aspect ratio and size, written to
			// the external temp file.
			Intent intentI = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentI.setType("image/*");
			intentI.putExtra("crop", "true");
			intentI.putExtra("aspectX", desiredWidth);
			intentI.putExtra("aspectY", desiredHeight);
			intentI.putExtra("outputX", desiredWidth);
			intentI.putExtra("outputY", desiredHeight);
			intentI.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			intentI.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			startActivityForResult(intentI, 20);
			break;

		default:
			break;
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of file.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Sets the wallpaper off the main thread. Whether it succeeded or not, onPostExecute then
	 * opens MyFullScreenAdsActivity and finishes this activity.
	 */
	class PlaceWallpaper extends AsyncTask<Bitmap, Void, Boolean> {
		private Context context;
		 
		 public PlaceWallpaper(Context context){
			 this.context = context;
		 }
		 
		 @Override
		 protected void onPreExecute() {
		 
		  super.onPreExecute();  
		 
		 }
		 
		 @Override
		 protected void onPostExecute(Boolean result) {
		 
			 super.onPostExecute(result);
			 startActivity(new Intent(GraffitiNotesMainActivity.this, MyFullScreenAdsActivity.class));
			 GraffitiNotesMainActivity.this.finish();
			 
		 }
		 
		 @Override
		 protected Boolean doInBackground(Bitmap... params) {
			 WallpaperManager wm = WallpaperManager.getInstance(context);			 
			 try {
				 wm.setBitmap(params[0]);
			 } catch (IOException e) {
					return false;
			 }
			 return true;
			}
	}
	
	/**
	 * Saves the bitmap to the internal backup file in the background, showing the wait view while
	 * it runs. onPreExecute and onPostExecute run on the UI thread, so they can touch views.
	 */
	class CopyWallpaper extends AsyncTask<Bitmap, Void, Void> {
		private Context context;
		 
		 public CopyWallpaper(Context context){
			 this.context = context;
		 }
		 
		 @Override
		 protected void onPreExecute() {
		 
			 waitView = (RelativeLayout) findViewById(R.id.wait_form);
				waitView.setVisibility(View.VISIBLE);
				waitView.setClickable(true);
		  super.onPreExecute();  
		 
		 }
		 
		 @Override
		 protected void onPostExecute(Void result) {
		 
			 waitView = (RelativeLayout) findViewById(R.id.wait_form);
				waitView.setVisibility(View.GONE);
				waitView.setClickable(false);
		  super.onPostExecute(result);
		 }
		 
		 @Override
		 protected Void doInBackground(Bitmap... params) {
		
			 // Same file that onContentChanged checks, so a saved wallpaper becomes the background
			 // on the next launch.
			 File backupFile = new File(getApplicationContext().getFilesDir(), "temporary_holder.jpg");
		      FileOutputStream ostream = null;
		      try {
		                      ostream = new FileOutputStream(backupFile);
		                      // Written as PNG at quality 100; a write failure is only printed,
		                      // and the stream is still closed below.
		                      params[0].compress(Bitmap.CompressFormat.PNG, 100, ostream);
		              } catch (Exception e) {
		                  e.printStackTrace();
		              } finally {
		                      // To close the stream
		                      if (ostream != null) {
		                          try {
		                                  ostream.close();
		                              } catch (IOException e) {
		                                  e.printStackTrace();
		                              }
		                      }
		              }
		    return null;
		 }
		 
	}
	
}
