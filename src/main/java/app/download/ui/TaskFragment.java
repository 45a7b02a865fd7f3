/*
 * Shows a searchable, paged list of backend tasks, headed by two built-in invite rows that are
 * added again on every refresh. loadTasks is the only loading path: a refresh requests page 1 and
 * replaces the list, while load-more derives the next page number from how many backend rows are
 * held and appends the result. Tapping a row opens its URL or an invite action, and each row's
 * more button opens a popup of row actions that dims the window until it is dismissed. The search
 * box comes from the host MainActivity's tab top view, and its text is sent as the keyword of each
 * load.
 */
package app.download.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.anim.AdapterAnimation;
import app.base.AppState;
import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;
import app.update.KeyboardUtils;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentCenterActivity;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.TaskItemBean;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.homeui.MemberActivity;
import com.sd.huolient.homeui.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment {
	/**
	 * Bit in resultCode that asks onActivityResult to redraw the rows.
	 */
	private static final int refreshResultFlag = 0x00000001;
	public TaskAdapter adapter;
	/**
	 * Handed to the adapter as its data list. getPageCount and the click handler read this list,
	 * while loadTasks writes through adapter.getData(), so they stay in step only while the
	 * adapter holds this same list.
	 */
	private List<TaskItemBean> tasks = new ArrayList<>();
	private RecyclerView recyclerView;
	public SuperSwipeRefreshLayout swipeRefreshLayout;
	private View searchView;
	private EditText searchEdit;
	private String keyword;
	public ShootRefreshView shootRefreshView;

	/**
	 * Counts backend pages from the rows held, rounding up. With 62 rows, 60 are backend rows,
	 * which is 2 full pages. With 47 rows, 45 are backend rows, so 45 / 30 = 1, plus 1 for the
	 * partial page, gives 2.
	 */
	private int getPageCount() {
		int size = tasks.size() - 2; // the two invite rows of createInviteTasks are not the backend's
		if (size % 30 == 0) {
			return size / 30;
		} else {
			return size / 30 + 1;
		}
	}

	/**
	 * Load-more is on from construction, and a preload number of 6 lets the adapter ask for the
	 * next page before the user reaches the last row.
	 */
	public class TaskAdapter extends BaseQuickAdapter<TaskItemBean, BaseViewHolder> {
		public TaskAdapter(Context context, List<TaskItemBean> mDatas, int layout_id) {
			super(layout_id, mDatas);
			this.setEnableLoadMore(true);
			this.setPreLoadNumber(6);
		}

		@Override
		public void convert(BaseViewHolder holder, TaskItemBean element) {
			ImageView picView = holder.getView(R.id.pic);
			TextView progress = holder.getView(R.id.progress);
			TextView textView = holder.getView(R.id.title);
			TextView textDesc = holder.getView(R.id.desc);
			if ("-1".equals(element.getId()) || "-2".equals(element.getId())) {
				// built-in invite entries keep their icon as a resource id in pic
				progress.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
				// For the ids "-1" and "-2", pic holds a mipmap id written as text by
				// createInviteTasks, so it parses back to an int.
				picView.setImageResource(Integer.valueOf(element.getPic()));
			} else if (TextUtils.isEmpty(element.getPic()) && !TextUtils.isEmpty(element.getName())) {
				progress.setVisibility(View.VISIBLE);
				picView.setVisibility(View.GONE);
				// The first character of the name stands in for the picture. The check above
				// guarantees the name is not empty, so substring(0, 1) is in range.
				progress.setText(element.getName().substring(0, 1));
			} else {
				progress.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(mContext, element.getPic(), picView);
			}
			textView.setText(element.getName());
			if (TextUtils.isEmpty(element.getIntro())) {
				textDesc.setVisibility(View.GONE);
			} else {
				textDesc.setVisibility(View.VISIBLE);
				textDesc.setText(element.getIntro());
			}
			View searchMore = holder.getView(R.id.search_more);
			searchMore.setOnClickListener(new BeanClickListener(this, searchMore, element));
		}

		/**
		 * The search_more argument is not used; the popup is anchored at view.
		 */
		public void showTaskMenu(View view, TaskItemBean element, View search_more) {
			showTaskPopup(view, element);
		}
	}

	private void clearSearch(View parent) {
		searchEdit.setText("");
		// Reloads from page 1. loadTasks reads the now-empty box, so the keyword becomes "".
		loadTasks(true);
	}

	/**
	 * Builds the two local rows placed at the top of every refreshed list. Their ids "-1" and "-2"
	 * are what convert, showTaskPopup and the click handler test for.
	 */
	private List<TaskItemBean> createInviteTasks() {
		List<TaskItemBean> tasks = new ArrayList<>();
		TaskItemBean taskItemBean = new TaskItemBean();
		taskItemBean.setPic(String.valueOf(R.mipmap.task_item_new_user));
		taskItemBean.setId("-1");
		taskItemBean.setName("邀请新用户");
		String invite_money;
		// With no config loaded, both intros quote a fallback amount of "0.5".
		if(AppState.getConfig(getAppContext()) == null)
			invite_money = "0.5";
		else
			invite_money = AppState.getConfig(getAppContext()).getInvite_money();
		taskItemBean.setIntro("奖励一天会员、现金￥" + invite_money + "元，\n每个用户注册后，自动赠送。");
		tasks.add(taskItemBean);
		taskItemBean = new TaskItemBean();
		taskItemBean.setPic(String.valueOf(R.mipmap.task_item_invite_code));
		taskItemBean.setId("-2");
		taskItemBean.setName("补填邀请码");
		taskItemBean.setIntro("对方获得一天会员、现金￥" + invite_money + "元\n拉新补填时用");
		tasks.add(taskItemBean);
		return tasks;
	}

	private void submitInviteCode(EditText editText, View view) {
		// Blank or whitespace-only input shows a toast and makes no request; otherwise the trimmed
		// code is sent.
		if (!TextUtils.isEmpty(editText.getText().toString().trim()))
			bindInviteCode(editText.getText().toString().trim());
		else
			showToast("邀请码不能为空");
	}

	private void openShare(PopupWindow popupWindow, View view) {
		ShareActivity.start(this.getActivity());
		popupWindow.dismiss();
	}

	private void openMember(PopupWindow popupWindow, View view) {
		Intent intent = new Intent(this.getActivity(), MemberActivity.class);
		startActivity(intent);
		popupWindow.dismiss();
	}

	private void openAgentCenter(PopupWindow popupWindow, View view) {
		Intent intent = new Intent(this.getActivity(), AgentCenterActivity.class);
		startActivity(intent);
		popupWindow.dismiss();
	}

	private void onFillCodeClick(PopupWindow popupWindow, View view) {
		showInviteDialog();
		popupWindow.dismiss();
	}

	private void onOpenTaskClick(TaskItemBean bean, PopupWindow popupWindow, View view) {
		openUrl(bean.getUrl());
		popupWindow.dismiss();
	}

	/**
	 * A null or empty URL is ignored. Any other URL is handed to whichever app can view it.
	 */
	private void openUrl(String url) {
		if (TextUtils.isEmpty(url))
			return;
		Uri content_url = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
		startActivity(intent);
	}

	private void loadMore() {
		// With no backend rows held the next page would be page 1, which only a refresh loads.
		if (getPageCount() == 0) {
			return;
		}
		// Requests page getPageCount() + 1 and appends it.
		loadTasks(false);
	}

	/**
	 * A failure is only logged; the user sees a toast only on success.
	 */
	private void bindInviteCode(String inviteCode) {
		VideoApi.fillInviteCode(getAppContext(), inviteCode, new ApiCallback<Object>(getAppContext()) {
			@Override
			public void onError(Throwable e, String ms) {
				Log.e("applog", "onError: e:" + e + " msg:" + ms);
			}

			@Override
			public void onSuccess(Object bean) {
				showToast("邀请码补填成功。");
			}
		});
	}

	private void showInviteDialog() {
		Dialog bottomDialog = new Dialog(getContext(), R.style.BottomPopupDialog);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View layout = inflater.inflate(R.layout.popup_input_invite_code, null);
		EditText editText = layout.findViewById(R.id.edit);
		View ok = layout.findViewById(R.id.ok);
		// Reads the field when OK is clicked, so each tap submits whatever is typed at that
		// moment.
		ok.setOnClickListener(v -> submitInviteCode(editText, v));
		bottomDialog.setContentView(layout);
		bottomDialog.show();
	}

	private void showTaskPopup(View view, TaskItemBean element) {
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));
		// 设置背景颜色透明度
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.4f;
		getActivity().getWindow().setAttributes(lp);

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View layout = layoutInflater.inflate(R.layout.you_search_popup, null);
		TextView openView = layout.findViewById(R.id.action_channel);
		TextView memberView = layout.findViewById(R.id.action_collect);
		TextView agentView = layout.findViewById(R.id.action_home);
		View line1 = layout.findViewById(R.id.line1);
		View line2 = layout.findViewById(R.id.line2);
		// The "-1" row offers invite, member centre and agent centre. The "-2" row offers only the
		// fill-in action. Task rows offer only "open", which goes to their URL.
		if ("-1".equals(element.getId())) {
			// invite
			openView.setText("进行邀请");
			openView.setOnClickListener(v -> {
				ShareActivity.start(this.getActivity());
				popupWindow.dismiss();
			});
			memberView.setText("会员中心");
			memberView.setOnClickListener(v -> openMember(popupWindow, v));
			// The third action and its divider are made visible only for the "-1" row.
			line2.setVisibility(View.VISIBLE);
			agentView.setVisibility(View.VISIBLE);
			agentView.setText("代理中心");
			agentView.setOnClickListener(v -> openAgentCenter(popupWindow, v));
		} else if ("-2".equals(element.getId())) {
			// invite
			line1.setVisibility(View.GONE);
			memberView.setVisibility(View.GONE);
			openView.setText("进行补填");
			openView.setOnClickListener(v -> {
				showInviteDialog();
				popupWindow.dismiss();
			});
		} else {
			// open url
			line1.setVisibility(View.GONE);
			memberView.setVisibility(View.GONE);
			openView.setText("打开");
			openView.setOnClickListener(v -> {
				openUrl(element.getUrl());
				popupWindow.dismiss();
			});
		}
		popupWindow.setContentView(layout);
		// Shifts the popup 160 dp to the left and up by the anchor's height, so it covers the
		// row's button instead of dropping below it.
		popupWindow.showAsDropDown(view, -DensityUtils.dp2px(getAppContext(), 160), -view.getHeight());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				// 设置背景颜色变亮
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * Also stores shootRefreshView, which the refresh callbacks and loadTasks use. onCreateView
	 * calls this before onViewCreated starts the first load.
	 */
	private View createRefreshHeader() {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
		shootRefreshView = header.findViewById(R.id.shoot_view);
		return header;
	}

	/**
	 * Fraction of the header height the user must pull before the refresh progress starts to rise.
	 */
	private static final float pullStartRatio = 0.3f;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_you_toolbar, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}	

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.e("applog", "task fragment onCreateView");
		View root = inflater.inflate(R.layout.fragment_hot, container, false);
		recyclerView = root.findViewById(R.id.hot_grid_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new TaskAdapter(getContext(), tasks, R.layout.task_item);
		adapter.setLoadMoreView(new AdapterAnimation());
		// Load-more calls go through loadMore, which skips the request when no backend rows are
		// held.
		adapter.setOnLoadMoreListener(() -> loadMore(), recyclerView);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The position indexes tasks directly, so positions 0 and 1 after a refresh are
				// the invite rows.
				TaskItemBean task = tasks.get(position);
				if ("-1".equals(task.getId())) {
					// invite
					ShareActivity.start(getActivity());
				} else if ("-2".equals(task.getId())) {
					// invite
					showInviteDialog();
				} else {
					openUrl(task.getUrl());
				}
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
				// Any scroll moves focus to the list and hides the keyboard. This only happens
				// when a search box exists.
				if (searchEdit != null) {
					recyclerView.requestFocus();
					KeyboardUtils.hideKeyboard(getContext(), searchEdit);
				}
			}
		});
		swipeRefreshLayout = root.findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setHeaderView(createRefreshHeader());
		swipeRefreshLayout.setTargetScrollWithLayout(true);
		swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				shootRefreshView.refreshing();
				loadTasks(true);
			}

			@Override
			public void onPullDistance(int dy) {
				// Maps the pull to 0 at 30% of the header height and 1 at the full height. For
				// example, with a 100 px header, a pull of 65 gives (0.65 - 0.3) / 0.7 = 0.5.
				// Shorter pulls give negative values.
				float refreshRatio = (1.0f * dy / TaskFragment.this.getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - pullStartRatio) / (1 - pullStartRatio);
				shootRefreshView.pullProgress(.0f, refreshRatio);
			}

			@Override
			public void onPullEnable(boolean enable) {
			}
		});
		// The host may have no top view for this tab. In that case there is no search box, and
		// keyword stays null.
		searchView = ((MainActivity) getActivity()).getTabTopView(3);
		if (searchView != null) {
			searchEdit = searchView.findViewById(R.id.edit);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's search action comes without a key event.
					if (event == null && actionId != EditorInfo.IME_ACTION_SEARCH) {
						return false;
					}
					// For the Enter key, a load runs only on key-up, so one press loads once.
					// Returning true consumes both the down and the up events.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
							loadTasks(true);
							KeyboardUtils.hideKeyboard(getContext(), searchEdit);
						}
						return true;
					}
					return false;
				}
			});
			searchView.findViewById(R.id.clear_text).setOnClickListener(v -> clearSearch(v));
		}
		setHasOptionsMenu(true);
		return root;
	}

	/**
	 * Starts hidden and is flipped by the toolbar search item. The host can read it through
	 * getSearchBarVisibility.
	 */
	private int searchBarVisibility = View.GONE;

	public int getSearchBarVisibility() {
		return searchBarVisibility;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle only works when the host supplied a search view. Hiding the bar also hides
		// the keyboard.
		if (item.getItemId() == R.id.toolbar_search && searchView != null) {
			if (searchBarVisibility == View.GONE) {
				searchBarVisibility = View.VISIBLE;
			} else {
				searchBarVisibility = View.GONE;
				KeyboardUtils.hideKeyboard(getContext(), searchEdit);
			}
			searchView.setVisibility(searchBarVisibility);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does nothing until onCreateView has built the adapter.
	 */
	public void loadTasks(boolean refresh) {
		if (adapter == null)
			return;
		if (refresh) {
			// Resets the adapter's load-more state on refresh, so an earlier end or failure does
			// not block loading after the new page 1.
			adapter.loadMoreComplete();
		}
		if (searchEdit != null) keyword = searchEdit.getText().toString(); // no search box: no keyword
		// Refresh always asks for page "1". Otherwise, with 62 rows held it asks for page "3".
		String pn = refresh ? "1" : "" + (getPageCount() + 1);
		VideoApi.getTaskList(getAppContext(), keyword, pn, "30", new ApiCallback<BaseListBean<TaskItemBean>>(getAppContext()) {
			@Override
			public void onError(Throwable e, String ms) {
				Log.e("applog", "onError: e:" + e + " msg:" + ms);
				shootRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
						shootRefreshView.reset();
					}
				}, 500);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(BaseListBean<TaskItemBean> result) {
				if (refresh) {
					adapter.getData().clear();
					adapter.notifyDataSetChanged();
					// The invite rows go in first, at positions 0 and 1. getPageCount subtracts
					// exactly these two rows.
					adapter.getData().addAll(createInviteTasks());
					adapter.getData().addAll(result.getList());
					adapter.notifyDataSetChanged();
					// The refresh animation is stopped 500 ms later, both after success and after
					// failure.
					shootRefreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
							shootRefreshView.reset();
						}
					}, 500);
				} else {
					adapter.addData(result.getList());
				}
				// A page of exactly 30 means more may follow. A shorter or empty page ends
				// load-more.
				if (result.getList().size() == 30) {
					adapter.loadMoreComplete();
				} else {
					adapter.loadMoreEnd(false);
				}
			}
		});
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Log.e("applog", "task fragment onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		// The first load happens here, once the view and adapter exist.
		loadTasks(true);
	}

	@Override
	public void scrollToTop() {
		// Before onCreateView has run there is no list, so the call does nothing.
		if (recyclerView == null) {
			return;
		}
		recyclerView.scrollToPosition(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is read as bit flags: bit 1 redraws the rows, and bit 2 forwards the result
		// to MainActivity. A resultCode of 3 does both.
		if ((resultCode & refreshResultFlag) == refreshResultFlag) {
			adapter.notifyDataSetChanged();
		}
		if ((resultCode & 2) == 2) {
			((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
