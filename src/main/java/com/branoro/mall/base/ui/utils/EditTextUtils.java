/*
 * Locks down an EditText for input: text selection is turned off, the input method is asked not to
 * use its full-screen extract view, and a selection action-mode callback is installed that
 * declines to start the mode.
 */
package com.branoro.mall.base.ui.utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class EditTextUtils {
    
	private static final char[] EMOJI_CHARS = {
		'\u2600',
		'\u2601',
		'\u260E',
		'\u2614',
		'\u261D',
		'\u263A',
		'\u26A1',
		'\u26BD',
		'\u26BE',
		'\u26C4',
		'\u26F3',
		'\u2702',
		'\u270A',
		'\u270B',
		'\u270C',
		'\u2728',
		'\u2754',
		'\u2755',
		'\u2764',
		'\u27BF',
		'\u2477',
		'\u2B55',
		'\u274C',
		'\u2708',
		'\u2615',
		'\u2B50',
	};
	
	/**
	 * 配置编辑框:
	 * 1. 不使用全屏输入界面
	 * 2. 不能复制/粘贴/选择文字.
	 * @param edit 编辑框
	 */
	public static void configureEditText(EditText edit) {
		edit.setTextIsSelectable(false); // 不能选择文字
		edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // 不使用全屏 IME
		edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false here aborts the selection action mode, so no cut, copy, paste or
				// select-all toolbar is shown.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}
}
