/*
 * Builds the table rows and pages used to show information, from layout resources. Every row built
 * by createRow, and every button row, advances the shared tableIdOffset counter, which sets the
 * alternating row background; resetOffset restarts it for a new table. The beautify overloads turn
 * null or blank values into the "not available" string before display. A preference decides
 * whether data cells become clickable links or copy their text to the clipboard when tapped.
 */
package co.uk.gardaza.android.lib.networkInfoIi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import co.uk.gardaza.android.lib.networkInfoIi.R;
import co.uk.gardaza.android.lib.networkInfoIi.util.UsefulBits;

public class GuiCreation {
	/**
	 * These select the row layout in createRow; any other value falls through to the plain data
	 * layout.
	 */
	private static final int TYPE_NORMAL	= 0;
	private static final int	TYPE_TITLE		= 1;
	private static final int	TYPE_NORMAL_HIGLIGHTED	= 2;
	
	private final SharedPreferences prefs;
	private final Context c;
	private final UsefulBits uB;
	private final String TAG = this.getClass().getName();
	private final LayoutInflater inflater;
	private View.OnClickListener textViewCopyClickListener; 
	
	/**
	 * Odd values give the alternate background. The counter is never reduced except by
	 * resetOffset.
	 */
	private int tableIdOffset = 1;
	
	
	public GuiCreation(final Context c){
		this.c = c;
		this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(c);
		this.uB = new UsefulBits(c);
		
		// The clicked view must be a TextView. The full text goes to the clipboard, but the toast
		// shows at most 150 characters followed by "...". An empty text does nothing.
		this.textViewCopyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v){
				final TextView t = (TextView) v;
				final String text = t.getText() + "";
				
				if (text.length() > 0 ){
					String msgtext = text;
					if (text.length() > 150){
						msgtext = msgtext.substring(0, 150) + "...";
					}
					final String message = "'" + msgtext + "' " + c.getString(R.string.text_copied);
					uB.showToast(message, Toast.LENGTH_SHORT, Gravity.TOP,  0, 0);
					final ClipboardManager ClipMan = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipMan.setText(text);
				}
			}
		};
	}
	

	/**
	 * Null maps to "not available"; otherwise the localized yes or no.
	 */
	public String beautify(Boolean val){
		String result = c.getString(R.string.result_not_available);
		
		if (val == null){
			result = c.getString(R.string.result_not_available);
		} else {
			if (val){
				result = c.getString(R.string.yes);
			}else{
				result = c.getString(R.string.no);
			}			
		}
		
		return result;
	}
	
	
	public String beautify(Integer val){
		String result = c.getString(R.string.result_not_available);
		
		if (val == null){
			result = c.getString(R.string.result_not_available);
		} else {
			result = String.valueOf(val);
		}
		
		return result;
	}
	
	
	/**
	 * Whitespace-only input counts as missing; for example "  eth0 " becomes "eth0" and "   "
	 * becomes the "not available" string.
	 */
	public String beautify(String txt){
		String result = c.getString(R.string.result_not_available);
		
		if (txt == null){
			result = c.getString(R.string.result_not_available);
		} else {
			txt = txt.trim();
			if (txt.equals("")){
				result = c.getString(R.string.result_not_available);
			} else {
				result = txt.trim();
			}
		}
		
		return result;
	}
	
	
	/**
	 * The button shows column2Text. A click starts an activity from intentString as an intent
	 * action; if that throws, for example because no activity handles it, the error is logged and
	 * an alert is shown. The offset is bumped so the alternation counts this row too.
	 */
	public TableRow createIntentButtonRow(final String column1Text, final String column2Text, final String intentString){
		final TableRow tr = (TableRow) inflater.inflate(R.layout.table_row_button, null);
		
		final Button btn = (Button) tr.findViewById(R.id.button);
		btn.setText(column2Text.trim());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					final Intent i = new Intent(intentString);
	                c.startActivity(i);
				} catch (final Exception e) {
					Log.e(TAG, "^ Error starting settings activity '" + intentString + "': " + e.getMessage());
					uB.showAlert(
							c.getString(R.string.text_error),
							c.getString(R.string.text_could_not_go_to_settings),
							c.getString(android.R.string.ok));
				}
			}
		});
		
		tableIdOffset++;
		return tr;
	}
	
	
	/**
	 * Null column2 is shown as an empty string.
	 */
	private TableRow createRow(final int rowType, final String column1, final String column2){
		final TableRow tr; 
		
		switch (rowType) {
		case TYPE_TITLE:
			tr = (TableRow) inflater.inflate(R.layout.table_row_title, null);
			break;
			
		case TYPE_NORMAL_HIGLIGHTED:
			tr = (TableRow) inflater.inflate(R.layout.table_row_data_highlighted, null);
			break;
		case TYPE_NORMAL:
			default:
				tr = (TableRow) inflater.inflate(R.layout.table_row_data, null);
			break;
		}
		
		final TextView title = (TextView) tr.findViewById(R.id.title);
		final TextView data = (TextView) tr.findViewById(R.id.data);
		
		String text = column2;
		
		if (text == null){
			text = "";
		}
		
		// Linkifying is on unless the preference was set to false.
		final boolean linkfy =  prefs.getBoolean(c.getString(R.string.prefs_linkify_text_key), true);
		
		// A colour of 0 is fully transparent. After resetOffset, row 1 gets the alternate colour,
		// row 2 none, row 3 the alternate colour again.
		int color1 = 0;
		
		// alternate rows get a different background colour
		if (tableIdOffset%2 == 1){
			color1 = c.getResources().getColor(R.color.alt_row_color );
		}
		
		
		title.setText(column1);
		// The tag keeps the plain text, without the link spans added below.
		data.setTag(text);
		data.setClickable(true);
		
		// Linked cells rely on LinkMovementMethod for clicks and get no copy listener; only plain
		// cells copy on tap.
		if (linkfy){
			SpannableString spanText = new SpannableString(text);
			Linkify.addLinks(spanText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			data.setText(spanText);
			data.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			data.setOnClickListener(textViewCopyClickListener);
			data.setText(text);
		}
		
		tr.setBackgroundColor(color1);
		tableIdOffset++;
		return tr;
	}
	
	
	public TableRow createRow(final String column1, final String column2){
		return createRow(TYPE_NORMAL, column1, column2);
	}
	
	
	public TableRow createHighlightedRow(final String column1, final String column2){
		return createRow(TYPE_NORMAL_HIGLIGHTED, column1, column2);
	}
	public TableRow createTitleRow(final String column1, final String column2){
		return createRow(TYPE_TITLE, column1, column2);
	}
	public View getScrollableTable(){
		return inflater.inflate(R.layout.page_scrollable_table, null);
	}
	
	public View getScrollableTextView(){
		return inflater.inflate(R.layout.page_scrollable_textview, null);
	}
	
	public View.OnClickListener getTextViewCopyClickListener(){
		return textViewCopyClickListener;
	}
	
	
	/**
	 * Call this before building a new table so that its first row again gets the alternate colour.
	 */
	public void resetOffset(){
		tableIdOffset = 1;
	}
}
