/*
 * Drives the search screen: typed and spoken keywords bring suggestions, a picked suggestion
 * starts the results with that keyword and is kept in the history, and refused keywords start
 * nothing. Opened with a keyword, the screen acts as an editor and returns the new keyword as its
 * result instead of searching.
 */
package com.torromex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: keyword search with suggestions and history. */
public class SearchJobTest extends StoreTestCase {
	@Test
	public void aSuggestionIsSearchedAndKeptInTheHistory() {
		SearchActivity search = launch(SearchActivity.class);
		((EditText) search.findViewById(R.id.type_keyword_search_edittext)).setText("咖啡");
		waitFor("the suggestions", () -> texts(search).contains("咖乐挂耳咖啡 巧克力风味 20片"));
		ListView list = search.findViewById(R.id.type_keyword_listview);
		// Row stays 0 unless a suggestion equals the wanted text, so the click targets that exact
		// entry.
		int row = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("咖乐速溶咖啡 100条".equals(list.getAdapter().getItem(i)))
				row = i;
		list.performItemClick(null, row, row);
		Intent next = waitForStarted(search);
		assertEquals("咖乐速溶咖啡 100条", next.getStringExtra("TYPES_INTENT_KEYWORD"));

		// A fresh screen shows the earlier pick in its history; clearing asks for confirmation
		// first.
		SearchActivity again = launch(SearchActivity.class);
		waitFor("the history", () -> texts(again).contains("咖乐速溶咖啡 100条"));
		again.findViewById(R.id.type_keyword_clear_history_button).performClick();
		// The confirmation is taken as the latest dialog shown.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the history to clear", () -> !texts(again).contains("咖乐速溶咖啡 100条"));
	}

	@Test
	public void anEmptyOrTooLongKeywordIsRefused() {
		SearchActivity search = launch(SearchActivity.class);
		// An empty field is refused first.
		search.findViewById(R.id.type_keyword_search_btn).performClick();
		assertEquals(search.getString(R.string.search_keyword_null), ShadowToast.getTextOfLatestToast());
		// A keyword of 51 characters is refused with its own message.
		char[] longWord = new char[51];
		Arrays.fill(longWord, '饼');
		((EditText) search.findViewById(R.id.type_keyword_search_edittext)).setText(new String(longWord));
		search.findViewById(R.id.type_keyword_search_btn).performClick();
		assertEquals(search.getString(R.string.search_keyword_more), ShadowToast.getTextOfLatestToast());
		// Neither refusal starts any screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void theVoiceResultFillsTheField() {
		SearchActivity search = launch(SearchActivity.class);
		// The product_categories button starts speech recognition.
		search.findViewById(R.id.product_categories).performClick();
		Intent voice = shadowOf(search).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// Of several heard results the first fills the field and brings its suggestions.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("牛奶", "牛仔")));
		shadowOf(search).receiveResult(voice, Activity.RESULT_OK, heard);
		assertEquals("牛奶", ((EditText) search.findViewById(R.id.type_keyword_search_edittext)).getText().toString());
		waitFor("the suggestions", () -> texts(search).contains("晨牧纯牛奶 250ml*12"));
	}

	@Test
	public void inEditModeTheKeywordGoesBackToTheResults() {
		// Opened with a keyword, the screen finishes with the new one as its result instead of
		// starting a search.
		SearchActivity search = launch(SearchActivity.class, new Intent().putExtra("TYPES_INTENT_KEYWORD", "饼干"));
		((EditText) search.findViewById(R.id.type_keyword_search_edittext)).setText("电饭煲");
		search.findViewById(R.id.type_keyword_search_btn).performClick();
		assertTrue(search.isFinishing());
		assertEquals("电饭煲", shadowOf(search).getResultIntent().getStringExtra("TYPES_INTENT_KEYWORD"));
	}
}
