/*
 * Displays a fixed list of agent rules, written in the code, as a scrolling list in which headings
 * alternate with body paragraphs. buildNotes creates the NoteItem entries in display order.
 * onCreate sets up the toolbar and status bar and hands the list to NotesAdapter, whose convert
 * styles each row by its highlighted flag. Nothing is fetched from the network, so changing the
 * text means editing buildNotes.
 */
package com.sd.huolient.agent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.update.DensityUtils;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AgentNotesActivity extends BaseActivity
{
	/**
	 * Returns 20 entries that strictly alternate between heading (highlighted true) and body
	 * (highlighted false), starting with a heading. The adapter's styling depends only on that
	 * flag, and the list order here is the on-screen order. Every body text ends with "\n", which
	 * leaves a trailing line after each paragraph.
	 */
	private List<NoteItem> buildNotes() {
		ArrayList notes = new ArrayList();
		AgentNotesActivity.NoteItem item0 = new AgentNotesActivity.NoteItem();
		item0.text = "渠道说明：";
		item0.highlighted = true;
		notes.add(item0);
		AgentNotesActivity.NoteItem item1 = new AgentNotesActivity.NoteItem();
		item1.text = "用户注册后，即为一级代理，代理可以添加一级渠道，一级渠道可以添加二级渠道，最多三级，不可往下发展。\n";
		item1.highlighted = false;
		notes.add(item1);
		AgentNotesActivity.NoteItem item2 = new AgentNotesActivity.NoteItem();
		item2.text = "分成说明：";
		item2.highlighted = true;
		notes.add(item2);
		AgentNotesActivity.NoteItem item3 = new AgentNotesActivity.NoteItem();
		// This body holds three lines, one per level; convert indents each of them separately
		// because it splits on "\n".
		item3.text = "一级代理邀请用户付费，一级代理分成40%\n一级渠道邀请用户付费，一级渠道分成40%，一级代理分成5%\n二级渠道邀请用户付费，二级渠道分成40%，一级渠道分成5%，一级代理分成5%\n";
		item3.highlighted = false;
		notes.add(item3);
		AgentNotesActivity.NoteItem item4 = new AgentNotesActivity.NoteItem();
		item4.text = "邀请说明：";
		item4.highlighted = true;
		notes.add(item4);
		AgentNotesActivity.NoteItem item5 = new AgentNotesActivity.NoteItem();
		item5.text = "在播放页通过分享海报，进行邀请用户，每个用户的海报二维码不同，海报可以分享到微信、微信朋友圈、QQ好友、QQ空间、新浪微博，也可以保存到本地，再发送给用户进行扫描海报二维码进行下载app。\n";
		item5.highlighted = false;
		notes.add(item5);
		AgentNotesActivity.NoteItem item6 = new AgentNotesActivity.NoteItem();
		item6.text = "今日总收入：";
		item6.highlighted = true;
		notes.add(item6);
		AgentNotesActivity.NoteItem item7 = new AgentNotesActivity.NoteItem();
		item7.text = "今日一级代理或一级渠道的邀请用户分成收入 + 今日从下级渠道的分成收入\n";
		item7.highlighted = false;
		notes.add(item7);
		AgentNotesActivity.NoteItem item8 = new AgentNotesActivity.NoteItem();
		item8.text = "今日收款笔数：";
		item8.highlighted = true;
		notes.add(item8);
		AgentNotesActivity.NoteItem item9 = new AgentNotesActivity.NoteItem();
		item9.text = "今日一级代理或一级渠道的邀请用户收款笔数 + 今日下级渠道的分成收款笔数\n";
		item9.highlighted = false;
		notes.add(item9);
		AgentNotesActivity.NoteItem item10 = new AgentNotesActivity.NoteItem();
		item10.text = "今日邀请人数：";
		item10.highlighted = true;
		notes.add(item10);
		AgentNotesActivity.NoteItem item11 = new AgentNotesActivity.NoteItem();
		item11.text = "今日一级代理或一级渠道的邀请用户人数 + 今日下级渠道的邀请用户人数\n";
		item11.highlighted = false;
		notes.add(item11);
		AgentNotesActivity.NoteItem item12 = new AgentNotesActivity.NoteItem();
		item12.text = "收款记录：";
		item12.highlighted = true;
		notes.add(item12);
		AgentNotesActivity.NoteItem item13 = new AgentNotesActivity.NoteItem();
		item13.text = "一级代理、一级渠道、二级渠道的邀请用户的每笔提成收入都会显示在收款记录。\n";
		item13.highlighted = false;
		notes.add(item13);
		AgentNotesActivity.NoteItem item14 = new AgentNotesActivity.NoteItem();
		item14.text = "渠道管理：";
		item14.highlighted = true;
		notes.add(item14);
		AgentNotesActivity.NoteItem item15 = new AgentNotesActivity.NoteItem();
		item15.text = "一级代理、一级渠道，在渠道管理页面可以添加下级渠道，一级代理只能添加一级渠道，一级渠道只能添加二级渠道，一级代理只能管理一级渠道，一级渠道只能管理二级渠道，不可跨级管理。\n";
		item15.highlighted = false;
		notes.add(item15);
		AgentNotesActivity.NoteItem item16 = new AgentNotesActivity.NoteItem();
		item16.text = "邀请记录：";
		item16.highlighted = true;
		notes.add(item16);
		AgentNotesActivity.NoteItem item17 = new AgentNotesActivity.NoteItem();
		item17.text = "一级代理、一级渠道、二级渠道，邀请的所有注册用户，都会显示在邀请记录页面，只有注册用户才能显示，游客统计不到。\n";
		item17.highlighted = false;
		notes.add(item17);
		AgentNotesActivity.NoteItem item18 = new AgentNotesActivity.NoteItem();
		item18.text = "代理条款：";
		item18.highlighted = true;
		notes.add(item18);
		AgentNotesActivity.NoteItem item19 = new AgentNotesActivity.NoteItem();
		// The last body packs five numbered clauses into one entry, each on its own indented line.
		item19.text = "一、不能以违反法律法规的方式进行推广邀请用户\n二、不能邀请未成年人、儿童，注册付费\n三、如果发现代理或渠道有作弊作为，直接封号不可提现\n四、帐户余额应当及时提现，避免现金流过大，提现延迟\n五、最终解释权归示例公司官方所有\n";
		item19.highlighted = false;
		notes.add(item19);
		return notes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.agent_notes_activity);
		// The layout's toolbar becomes the action bar with its built-in title hidden; the visible
		// title comes from the inherited setToolbarTitle.
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.setToolbarTitle("代理说明");
		this.setToolbarBackClick();
		// Sets the status bar to the dividerThin color with dark icons and the navigation bar to
		// white; fitsSystemWindows keeps the content clear of the system bars.
		ImmersionBar.with(this).statusBarColor(R.color.dividerThin).statusBarDarkFont(true, 0.2F).navigationBarColorInt(Color.WHITE).fitsSystemWindows(true).init();
		List notes = this.buildNotes();
		AgentNotesActivity.NotesAdapter adapter = new AgentNotesActivity.NotesAdapter(this, notes, R.layout.agent_notes_item);
		RecyclerView listView = this.findViewById(R.id.list);
		listView.setAdapter(adapter);
		// A vertical LinearLayoutManager lays out the rows; a RecyclerView draws nothing until it
		// has both an adapter and a layout manager.
		listView.setLayoutManager(new LinearLayoutManager(this));
	}

	/**
	 * One row of the notes list: its text and whether it is a heading. The private constructor
	 * limits creation to code inside AgentNotesActivity.
	 */
	public static class NoteItem {
		public String text;
		public boolean highlighted;

		private NoteItem() {
		}
	}

	/**
	 * Renders NoteItem rows from agent_notes_item. The context argument is unused, and colors and
	 * density come from the adapter's own mContext.
	 */
	public static class NotesAdapter extends BaseQuickAdapter<NoteItem, BaseViewHolder> {
		public NotesAdapter(Context context, List<NoteItem> data, int layoutId) {
			super(layoutId, data);
		}

		@Override
		public void convert(BaseViewHolder helper, NoteItem item) {
			TextView contentView = helper.getView(R.id.content);
			// headings are black and bold; body lines are grey and indented with a full-width space
			if(item.highlighted) {
				contentView.setTextColor(Color.BLACK);
				contentView.getPaint().setFakeBoldText(true);
				contentView.setText(item.text);
				// Headings get a 2 dp bottom padding, converted to pixels for the screen's
				// density.
				contentView.setPadding(0, 0, 0, DensityUtils.dp2px(this.mContext, 2.0F));
			} else {
				contentView.setTextColor(this.mContext.getResources().getColor(R.color.mainTextColorGray));
				String text = "　" + item.text.replace("\n", "\n　");
				contentView.setText(text);
				// Bold and padding are cleared explicitly because a recycled view may last have
				// shown a heading.
				contentView.getPaint().setFakeBoldText(false);
				contentView.setPadding(0, 0, 0, 0);
			}

		}
	}
}
