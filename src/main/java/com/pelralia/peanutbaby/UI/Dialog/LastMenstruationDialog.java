/*
 * Reuses the date wheels with a different title and range: the begin date comes from BasicTool and
 * the end date is now, so the wheels open on today.
 */
package com.pelralia.peanutbaby.UI.Dialog;

import android.content.Context;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.Calendar;

/**
 * 末次月经时间选择：与预产期选择相同的三个滚轮，可选范围是 BasicTool 给出的今天前 294 天到今天，
 * 打开时停在今天。
 */
public class LastMenstruationDialog extends ChangeBirthDialog {

	public LastMenstruationDialog(Context context) {
		super(context, R.string.choose_last_menstruation_title,
				dateOf(BasicTool.getLastMenstruationBeginYear(), BasicTool.getLastMenstruationBeginMonth(),
						BasicTool.getLastMenstruationBeginDay()),
				Calendar.getInstance());
	}
}
