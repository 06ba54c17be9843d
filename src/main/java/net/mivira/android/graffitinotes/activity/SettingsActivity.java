/*
 * Edits one TextItem's look and returns it to the caller: size, rotation, text and background
 * colour, transparency, font, italic and bold. The starting state comes from the launching intent
 * through restoreFromIntent, along with an EditExisted flag. OK writes the item into a result
 * intent with fillInIntent, passes that flag back unchanged, and finishes. Click, seek-bar,
 * check-box and touch callbacks all arrive at this one activity, which dispatches by view id.
 * Colour and font controls live in popup windows inflated anew on each click, and the rotate
 * buttons repeat through a Handler while held.
 */
package net.mivira.android.graffitinotes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.mivira.android.graffitinotes.R;
import net.mivira.android.graffitinotes.model.TextItem;
import net.mivira.android.graffitinotes.utils.Constants;
import net.mivira.android.graffitinotes.utils.CustomFontsLoader;

public class SettingsActivity extends Activity implements View.OnClickListener, Constants, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    protected static final String TAG = "SettingsActivity";
    private RelativeLayout wholeItem;
    private ImageButton zoomIn;
    private ImageButton zoomOut;
    private ImageButton rotateLeft;
    private ImageButton rotateRight;
    private ImageButton textColor;
    private ImageButton textBack;
    private ImageButton textFont;
    /**
     * These hold the buttons of the most recently opened font popup and stay null until it first
     * opens. Every path to setFontToButtons starts from that popup, after the array is filled.
     */
    private Button[] fonts = new Button[7];

    /**
     * Created with the activity, so it posts on the main thread's looper. It carries the delayed
     * rotate repeats.
     */
    private Handler buttonsHandler = new Handler();

    private TextItem textItem;

    /**
     * The intent's value is kept here and returned unchanged in the result. It is false when the
     * extra is absent.
     */
    private boolean editExisted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_settings_activity);

        wholeItem = (RelativeLayout)findViewById(R.id.item_settings);
        zoomIn = (ImageButton)findViewById(R.id.zoom_in_btn);
        zoomOut = (ImageButton)findViewById(R.id.zoom_out_btn);
        rotateLeft = (ImageButton)findViewById(R.id.rotate_left_btn);
        rotateRight = (ImageButton)findViewById(R.id.rotate_right_btn);
        Button ok = (Button)findViewById(R.id.text_edit_ok);
        textColor = (ImageButton)findViewById(R.id.text_color_btn);
        textBack = (ImageButton)findViewById(R.id.text_bg_color);
        textFont = (ImageButton)findViewById(R.id.text_font_btn);
        textItem = (TextItem)findViewById(R.id.text_item);

        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
        rotateLeft.setOnTouchListener(this);
        rotateRight.setOnTouchListener(this);
        ok.setOnClickListener(this);
        textColor.setOnClickListener(this);
        textBack.setOnClickListener(this);
        textFont.setOnClickListener(this);

        Intent intent = getIntent();
        textItem.makeItEditable();
        if(intent != null) {
            textItem.restoreFromIntent(intent);
            editExisted = intent.getBooleanExtra("EditExisted", false);
        }

        // The refresh waits for the first layout pass so the item has been measured. The listener
        // removes itself so it runs only once.
        wholeItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wholeItem.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                textItem.refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A rotate button still held when the editor closes must not keep repeating.
        buttonsHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.font1:
                setFont(0);
                break;
            case R.id.font2:
                setFont(1);
                break;
            case R.id.font3:
                setFont(2);
                break;
            case R.id.font4:
                setFont(3);
                break;
            case R.id.font5:
                setFont(4);
                break;
            case R.id.font6:
                setFont(5);
                break;
            case R.id.font7:
                setFont(6);
                break;
            case R.id.zoom_in_btn:
                textItem.zoomIn();
                break;
            case R.id.zoom_out_btn:
                textItem.zoomOut();
                break;
            case R.id.text_color_btn:
                LayoutInflater layoutInflaterText = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layoutText = layoutInflaterText.inflate(R.layout.text_color_dropdown, null);

                SeekBar textColorSeek = (SeekBar) layoutText.findViewById(R.id.color_seek);
                // The item's colour value is used directly as the bar position, and setProgress
                // clamps it into the bar's range.
                textColorSeek.setProgress(textItem.getTextColor());
                // The listener is attached after setProgress so setting the starting position does
                // not write back into the item.
                textColorSeek.setOnSeekBarChangeListener(this);

                PopupWindow popUp = new PopupWindow(layoutText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                // A background drawable is set so the focusable popup closes on a touch outside it
                // or on back.
                popUp.setBackgroundDrawable(new BitmapDrawable());
                // Offsets are in pixels from getDimension. With a button_size of 48 px the popup
                // sits 48 px from the left edge and 10 + 24 = 34 px below the vertical centre.
                popUp.showAtLocation(wholeItem, Gravity.CENTER_VERTICAL| Gravity.LEFT, (int)getResources().getDimension(R.dimen.button_size), 10 + (int)getResources().getDimension(R.dimen.button_size)/2);
                break;
            case R.id.text_edit_ok:
                Intent intent = new Intent();
                textItem.fillInIntent(intent);
                intent.putExtra("EditExisted", editExisted);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.text_font_btn:
                LayoutInflater layoutInfalterFont = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layoutFont = layoutInfalterFont.inflate(R.layout.font_dropdown, null);

                fonts[0] = (Button) layoutFont.findViewById(R.id.font1);
                fonts[1] = (Button) layoutFont.findViewById(R.id.font2);
                fonts[2] = (Button) layoutFont.findViewById(R.id.font3);
                fonts[3] = (Button) layoutFont.findViewById(R.id.font4);
                fonts[4] = (Button) layoutFont.findViewById(R.id.font5);
                fonts[5] = (Button) layoutFont.findViewById(R.id.font6);
                fonts[6] = (Button) layoutFont.findViewById(R.id.font7);
                // The popup is inflated anew each time, so the fresh buttons need their listeners
                // attached again.
                for(int i=0; i<fonts.length; i++)
                    fonts[i].setOnClickListener(this);
                // Each button is previewed in its own font, using the item's current italic and
                // bold settings.
                setFontToButtons();

                // The boxes show the item's current style, set before the listeners so nothing fires.
                CheckBox italic = (CheckBox)layoutFont.findViewById(R.id.italic_check);
                CheckBox bold = (CheckBox)layoutFont.findViewById(R.id.bold_check);
                italic.setChecked(textItem.getItalic());
                bold.setChecked(textItem.getBold());
                italic.setOnCheckedChangeListener(this);
                bold.setOnCheckedChangeListener(this);

                PopupWindow popUpFont = new PopupWindow(layoutFont, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popUpFont.setBackgroundDrawable(new BitmapDrawable());
                popUpFont.showAtLocation(wholeItem, Gravity.RIGHT | Gravity.CENTER_VERTICAL, (int)getResources().getDimension(R.dimen.button_size), 0);
                break;
            case R.id.text_bg_color:
                LayoutInflater layoutInfalterBackColor = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layoutBackColor = layoutInfalterBackColor.inflate(R.layout.back_color_dropdown, null);

                SeekBar backColorSeek = (SeekBar) layoutBackColor.findViewById(R.id.color_back_seek);
                backColorSeek.setProgress(textItem.getBackColor());
                backColorSeek.setOnSeekBarChangeListener(this);

                CheckBox transparency = (CheckBox)layoutBackColor.findViewById(R.id.transparent_check);
                transparency.setChecked(textItem.getTransparency());
                transparency.setOnCheckedChangeListener(this);

                PopupWindow popUpBackColor = new PopupWindow(layoutBackColor, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popUpBackColor.setBackgroundDrawable(new BitmapDrawable());
                // Same x offset as the text-colour popup, but y is 10 plus 1.5 button sizes. With
                // 48 px that is 10 + 72 = 82, so this popup sits lower than the one at 34.
                popUpBackColor.showAtLocation(wholeItem, Gravity.CENTER_VERTICAL| Gravity.LEFT, (int)getResources().getDimension(R.dimen.button_size), 10 + (int)(1.5f *getResources().getDimension(R.dimen.button_size)));
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both colour bars share this listener and are told apart by id. Programmatic setProgress
        // calls also reach here, which is why the popups attach the listener only after setting
        // the start value.
        switch (seekBar.getId()) {
            case R.id.color_seek:
                textItem.setTextColor(progress);
                break;
            case R.id.color_back_seek:
                textItem.setBGColor(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * While the button is held this rotates once every 200 ms. It re-posts itself before rotating,
     * and the removeCallbacks first keeps at most one copy pending.
     */
    private Runnable buttonLeftPressed = new Runnable() {
        @Override
        public void run() {
            buttonsHandler.removeCallbacks(buttonLeftPressed);
            buttonsHandler.postDelayed(buttonLeftPressed, 200);
            textItem.rotateLeft();
        }
    };

    private Runnable buttonRightPressed = new Runnable() {
        @Override
        public void run() {
            buttonsHandler.removeCallbacks(buttonRightPressed);
            buttonsHandler.postDelayed(buttonRightPressed, 200);
            textItem.rotateRight();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer-index bits so the cases see the bare action. A short tap
        // rotates once, on release. A hold past 500 ms starts the repeat. For example, a
        // one-second hold rotates at 500, 700 and 900 ms, then once more on release, for four
        // steps.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(v.getId() == R.id.rotate_left_btn) {
                    buttonsHandler.removeCallbacks(buttonLeftPressed);
                    buttonsHandler.postDelayed(buttonLeftPressed, 500);
                }
                if(v.getId() == R.id.rotate_right_btn) {
                    buttonsHandler.removeCallbacks(buttonRightPressed);
                    buttonsHandler.postDelayed(buttonRightPressed, 500);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(v.getId() == R.id.rotate_left_btn) {
                    buttonsHandler.removeCallbacks(buttonLeftPressed);
                    textItem.rotateLeft();
                }
                if(v.getId() == R.id.rotate_right_btn) {
                    buttonsHandler.removeCallbacks(buttonRightPressed);
                    textItem.rotateRight();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // An aborted press stops the repeat without the release step.
                buttonsHandler.removeCallbacks(buttonLeftPressed);
                buttonsHandler.removeCallbacks(buttonRightPressed);
                break;
        }
        // Returning false leaves the event to the button's own handling, such as its pressed
        // state.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.italic_check:
                textItem.setItalic(isChecked);
                // The style flag is stored first, because setFont redraws the preview buttons by
                // reading it. Re-applying the current font index then refreshes both the buttons
                // and the item.
                setFont(textItem.getFont());
                break;
            case R.id.bold_check:
                textItem.setBold(isChecked);
                setFont(textItem.getFont());
                break;
            case R.id.transparent_check:
                textItem.setTransparency(isChecked);
                break;
        }

    }

    /**
     * The index is a position in the fonts array, 0 to 6, and is passed unchanged to the item and
     * to CustomFontsLoader.
     */
    private void setFont(int i) {
        setFontToButtons();
        textItem.setFont(i);
    }

    private void setFontToButtons() {
        for (int i=0; i<fonts.length; i++) {
            setTypeFace(null, fonts[i], i);
        }
    }

    /**
     * One of four styles is chosen from the item's italic and bold flags and applied with the font
     * that CustomFontsLoader loads for fontIndex.
     */
    private void setTypeFace(Typeface typeface, TextView tempText, int fontIndex) {
        Typeface tp = CustomFontsLoader.getTypeface(getApplicationContext(), fontIndex);

        if(!textItem.getItalic() && !textItem.getBold())
            tempText.setTypeface(tp, Typeface.NORMAL);
        else if(textItem.getItalic() && !textItem.getBold())
            tempText.setTypeface(tp, Typeface.ITALIC);
        else if(!textItem.getItalic() && textItem.getBold())
            tempText.setTypeface(tp, Typeface.BOLD);
        else
            tempText.setTypeface(tp, Typeface.BOLD_ITALIC);
    }

}
