/*
 * A note widget: an inflated layout with an editable text field over a colored sticker background
 * and corner image, whose style (size in sp, angle, color and font indexes, transparency, italic,
 * bold, list position) lives in fields and is pushed to the child views. State travels as Intent
 * extras through fillInIntent and restoreFromIntent, as database values through fillContentValue
 * and fillFromCursor, and as a copy through copyMe, which chains the Intent pair. Restoring sets
 * fields only, so refresh must run afterwards to show them; fillFromCursor and copyMe both do
 * this.
 */
package net.mivira.android.graffitinotes.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.mivira.android.graffitinotes.R;
import net.mivira.android.graffitinotes.utils.BoundedRelativeLayout;
import net.mivira.android.graffitinotes.utils.Constants;
import net.mivira.android.graffitinotes.utils.CustomFontsLoader;

public class TextItem extends BoundedRelativeLayout implements Constants {

	private static final String TAG = "TextItem";
	private Context context;
	/**
	 * Shared by all instances and reloaded from resources on every construction; the color fields
	 * below are indexes into these arrays, not color values.
	 */
	private static int[] backColorsArr;
	private static int[] textColorsArr;
	
	private View stickerBack;
	private View stickerWhiteBG;
	private EditText itemText;
	private ImageView stickerCorner;
	
	private int textSize; 
	// angle in degrees, rotated in steps of 5 within [0..360)
	private int textAngle;
	/**
	 * Index into backColorsArr.
	 */
	private int currentBackColor = 17;
	/**
	 * Index into textColorsArr.
	 */
	private int currentTextColor = 25;
	/**
	 * Font index passed to CustomFontsLoader.getTypeface.
	 */
	private int currentFont = 0;
	private boolean isTransparent = false;	
	private boolean isItalic = false;
	private boolean isBold = false;
	
	/**
	 * Position in the caller's view list; -1 means unset and is also what restoreFromIntent falls
	 * back to.
	 */
	private int listPosition = -1; 
	
	public TextItem(Context context) {
		super(context);
		construct(context);			
	}
	
	public TextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}
	
	public TextItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		construct(context);
	}

	/**
	 * Shared by all three constructors: inflates the layout into this view, then takes the
	 * starting size and angle from the inflated text field, so zoom and rotate steps begin from
	 * the layout's values.
	 */
	private void construct(Context context) {
		inflate(context, R.layout.text_item, this);
		this.context = context;		
		itemText = (EditText) findViewById(R.id.sticker_text);		
		stickerCorner = (ImageView) findViewById(R.id.sticker_corner);
		backColorsArr = getResources().getIntArray(R.array.back_colors_arr);
		textColorsArr = getResources().getIntArray(R.array.text_colors_arr);
		stickerBack = findViewById(R.id.sticker_back);
		stickerWhiteBG = findViewById(R.id.sticker_white_bg);
		// getTextSize gives pixels, while setTextSize takes scaled sp, so the size is kept in sp.
		textSize = (int) (itemText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
		textAngle = (int) itemText.getRotation();
		itemText.setTextColor(textColorsArr[currentTextColor]);
		stickerBack.setBackgroundColor(backColorsArr[currentBackColor]);		
		// Applies the default non-transparent state, so the background views start visible.
		setTransparency(isTransparent);
	}
	
	public void setTransparency(boolean isTransparent) {
		this.isTransparent = isTransparent;
		if (this.isTransparent == true) {
			stickerBack.setVisibility(GONE);
			stickerCorner.setVisibility(GONE);
			stickerWhiteBG.setVisibility(GONE);
		} else {
			stickerBack.setVisibility(VISIBLE);
			stickerCorner.setVisibility(VISIBLE);
			stickerWhiteBG.setVisibility(VISIBLE);
		}
		// Redrawing the parent shows the change at once; before the item is attached there is no
		// parent and the redraw is skipped.
		if (getParent() != null)
			((View) this.getParent()).invalidate();
	}
	
	public int getTextColor() {
		return currentTextColor;
	}
	
	public boolean getTransparency() {
		return isTransparent;
	}
	
	public int getBackColor() {
		return currentBackColor;
	}
	
	/**
	 * Example: 98 sp becomes 103 and is clamped to 100.
	 */
	public void zoomIn() {
		textSize += 5;
		if (textSize > 100) {
			textSize = 100;
				}
		itemText.setTextSize(textSize);
		if (getParent() != null)
			((View) this.getParent()).invalidate();

	}

	/**
	 * Example: 12 sp becomes 7 and is clamped to 10; setZoom applies no clamp.
	 */
	public void zoomOut() {
		textSize -= 5;
		if (textSize < 10) {
			textSize = 10;
		}
		itemText.setTextSize(textSize);
		if (getParent() != null)
			((View) this.getParent()).invalidate();
	}
	
	public void setZoom(int startTextSize) {
		textSize = startTextSize;
		itemText.setTextSize(textSize);
		if (getParent() != null)
			((View) this.getParent()).invalidate();
	}
	
	public int getZoom() {
		return textSize;
	}
	
		
	/**
	 * Booleans go in as boolean extras, unlike the 1/0 ints used for the database; height and
	 * width are the text field's measured size, 0 before layout, and restoreFromIntent does not
	 * read them.
	 */
	public void fillInIntent (final Intent intent){  
		intent.putExtra("ItemText", itemText.getText().toString());
		intent.putExtra("ItemTextAngle", textAngle);
		intent.putExtra("ItemTextSize", textSize);
		intent.putExtra("TextHeight", itemText.getHeight());
		intent.putExtra("TextWidth", itemText.getWidth());
		intent.putExtra("TextColor", currentTextColor);
		intent.putExtra("TextBackColor", currentBackColor);
		intent.putExtra("TextFont", currentFont);
		intent.putExtra("BackTransparent", isTransparent);
		intent.putExtra("TextItalic", isItalic);
		intent.putExtra("TextBold", isBold);
		intent.putExtra("ItemNumber", listPosition);
	}
	

	/**
	 * Copies through an Intent round trip, so the copy keeps the list position but not the layout
	 * params that hold its screen position.
	 */
	public TextItem copyMe(Context context) {
		TextItem newTextItem = new TextItem(context);
		Intent intent = new Intent();
		fillInIntent(intent);
		newTextItem.restoreFromIntent(intent);
		newTextItem.refresh();
		return newTextItem;
	}
	
	public int getItemHeight() {		
		return itemText.getHeight();
	}
	
	public int getItemWidth() {
		return itemText.getWidth();
	}
	
	/**
	 * colorNum must be a valid index into backColorsArr, or the array access throws.
	 */
	public void setBGColor(int colorNum) {	
		stickerBack.setBackgroundColor(backColorsArr[colorNum]);
		currentBackColor = colorNum;
	}
	
	public void setTextColor(int colorNum) {
		itemText.setTextColor(textColorsArr[colorNum]);
		currentTextColor = colorNum;
	}
	
	/**
	 * Example: from 0, subtracting 5 gives -5, which wraps to 355.
	 */
	public void rotateRight() {	
		textAngle -= 5;
		if (textAngle < 0) {
			textAngle = 360-5;
		}
		rotate();
	}
	
	/**
	 * Example: 355 + 5 = 360 wraps to 0; together with rotateRight this keeps the angle a multiple
	 * of 5 within 0 to 355 when it starts there.
	 */
	public void rotateLeft() {
		textAngle += 5;
		if (textAngle > 360-5) {
			textAngle = 0;
		}
		rotate();
	}
	
	private void rotate() {
		// Rotates the whole item, background included, not just the text field.
		this.setRotation(textAngle);
		if (getParent() != null)
			((View) this.getParent()).invalidate();
	}
	
	/**
	 * Takes the angle as given, with no wrap or step check.
	 */
	public void rotate(int rotateCurrentAngle) {
		textAngle = rotateCurrentAngle;
		this.setRotation(textAngle);
		if (getParent() != null)
			((View) this.getParent()).invalidate();
	}
	
	public int getTextAngle() {
		return textAngle;
	}
	
	/**
	 * setItalic and setBold only store the flag; setFont must run afterwards for the typeface to
	 * change.
	 */
	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}
	
	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}
	
	public boolean getBold() {
		return isBold;
	}
	
	public boolean getItalic() {
		return isItalic;
	}
	
	/**
	 * The typeface style is chosen from the italic and bold flags as they stand, so this is what
	 * applies those flags.
	 */
	public void setFont(int fontNumber) {
		currentFont = fontNumber;
		Typeface font =	CustomFontsLoader.getTypeface(context, fontNumber);
		if (isItalic == false){
			if (isBold == false){
				itemText.setTypeface(font, Typeface.NORMAL);
			} else {
				itemText.setTypeface(font, Typeface.BOLD);
			}
		} else {
			if (isBold == false){
				itemText.setTypeface(font, Typeface.ITALIC);
			} else {
				itemText.setTypeface(font, Typeface.BOLD_ITALIC);
			}
		}
	}
	
	public int getFont() {
		return currentFont;
	}
	
	/**
	 * A missing extra leaves its field unchanged, except the text, which is always set from the
	 * extra, and the list position, which falls back to -1.
	 */
	public void restoreFromIntent(Intent textIntent) {
		textSize = textIntent.getIntExtra("ItemTextSize", textSize);
		textAngle = textIntent.getIntExtra("ItemTextAngle", textAngle);
		currentBackColor = textIntent.getIntExtra("TextBackColor", currentBackColor);
		currentTextColor = textIntent.getIntExtra("TextColor", currentTextColor);
		currentFont = textIntent.getIntExtra("TextFont", currentFont);
		isTransparent = textIntent.getBooleanExtra("BackTransparent", isTransparent);
		isItalic = textIntent.getBooleanExtra("TextItalic", isItalic);
		isBold = textIntent.getBooleanExtra("TextBold", isBold);
		itemText.setText(textIntent.getStringExtra("ItemText"));
		listPosition = textIntent.getIntExtra("ItemNumber", -1);
	}
	
	/**
	 * Pushes every stored field to the views, so it follows restoreFromIntent and the field reads
	 * in fillFromCursor.
	 */
	public void refresh() {
		setTransparency(isTransparent);
		itemText.setTextSize(textSize);
		rotate();
		setFont(currentFont);
		setTextColor(currentTextColor);
		setBGColor(currentBackColor);
		
	}
	
	public String getItemText() {
		return itemText.getText().toString();
	}
	
	public void setItemText(String stringText) {
		itemText.setText(stringText);
	}
	
	
	
	public void makeItEditable(){
		itemText.setEnabled(true);
	}

	/**
	 * Turns off enabling, focus, clicks, long clicks and the touch listener, so the text field
	 * takes no touches; makeItEditable only re-enables it and restores none of the rest.
	 */
	public void makeItNotEditable(){
		itemText.setEnabled(false);
		itemText.setFocusable(false);
		itemText.setFocusableInTouchMode(false);
		itemText.setActivated(false);
		itemText.clearFocus();
		itemText.setClickable(false);
		itemText.setLongClickable(false);
		itemText.setOnTouchListener(null);
		itemText.setSelected(false);
	}

	/**
	 * Always reports the click as handled, whatever the super call returns.
	 */
	@Override
	public boolean performClick() {
		// make the super call
		super.performClick();
		return true;
	}
	
	public int getListPosition(){
		return listPosition;
	}
	
	public void setListPosition(int listPositon){
		this.listPosition = listPositon;
	}

	/**
	 * Reads columns by name from the cursor's current row, so the cursor must sit on a row that
	 * has the GraffitiNotesTable columns; nonzero ints become true, and TextHeight and TextWidth
	 * are not read.
	 */
	public TextItem fillFromCursor(Cursor cursor){
		itemText.setText(cursor.getString(cursor.getColumnIndex("ItemText")));
		textSize = cursor.getInt(cursor.getColumnIndex("ItemTextSize"));
		textAngle = cursor.getInt(cursor.getColumnIndex("ItemTextAngle"));
		currentBackColor = cursor.getInt(cursor.getColumnIndex("TextBackColor"));
		currentTextColor = cursor.getInt(cursor.getColumnIndex("TextColor"));
		currentFont = cursor.getInt(cursor.getColumnIndex("TextFont"));
		isTransparent = (cursor.getInt(cursor.getColumnIndex("BackTransparent")) != 0);
		isItalic = (cursor.getInt(cursor.getColumnIndex("TextItalic")) != 0);
		isBold = (cursor.getInt(cursor.getColumnIndex("TextBold")) != 0);
		// The stored position is restored as the left and top margins of new wrap-content params.
		RelativeLayout.LayoutParams tmpLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tmpLp.leftMargin = cursor.getInt(cursor.getColumnIndex("TextXPosition"));
		tmpLp.topMargin = cursor.getInt(cursor.getColumnIndex("TextYPosition"));
		this.setLayoutParams(tmpLp);
		this.refresh();
		return this;	
	}
	
	/**
	 * Mirror of fillFromCursor: booleans become 1 or 0, and position comes from the margins, so
	 * the layout params must be RelativeLayout.LayoutParams or the cast fails.
	 */
	public void fillContentValue(ContentValues values) {
		values.put("ItemText", this.getItemText());
		values.put("ItemTextAngle", this.getTextAngle());
		values.put("ItemTextSize", this.getZoom());
		values.put("TextColor", this.getTextColor());
		values.put("TextBackColor", this.getBackColor());
		values.put("TextFont", this.getFont());
		values.put("BackTransparent", (this.getTransparency())?1:0 );
		values.put("TextItalic", (this.getItalic())?1:0 );
		values.put("TextBold", (this.getBold())?1:0 );
		values.put("TextHeight", this.getItemHeight());
		values.put("TextWidth", this.getItemWidth());
		RelativeLayout.LayoutParams tmpLp = (RelativeLayout.LayoutParams) this.getLayoutParams();
		values.put("TextXPosition", tmpLp.leftMargin);
		values.put("TextYPosition", tmpLp.topMargin);
	}
}
