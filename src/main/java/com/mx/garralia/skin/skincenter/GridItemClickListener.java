/*
 * Handles taps on the DIY skin grid for its DiySkinPage, reaching the adapter, activity and
 * handler through the owner field. Without a usable SD card, every tap only shows a hint dialog.
 * With one, the last grid position opens a camera-or-local chooser. A tagged item with status 0
 * and kind 1 asks for confirmation to delete it. Any other item becomes the current DIY background
 * through a preference write, broadcasts, a database flag and a handler refresh, in that order.
 */
package com.mx.garralia.skin.skincenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mx.garralia.R;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.core.MxActivity;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
	final DiySkinPage owner;

	GridItemClickListener(DiySkinPage page) {
		owner = page;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 判断sd卡是否插入
		boolean sdcard_status = SkinUtils.isSdCardAvailable(owner.activity);

		// sd卡在插入状态
		if (sdcard_status) {
			// 点击最后一项时弹出图片来源选择
			if (position == owner.skinCenterAdapter.getCount() - 1) {
				// The last position is the add-picture entry, so the adapter count must include
				// it; the chosen option is handled by DiyPicSourceListener.
				MxActivity context = owner.activity;
				int alertDialogContextStyle = android.R.style.Theme_Light; // 使用浅色
				// The light theme wrapper styles both the list rows and the dialog built from this
				// context.
				ContextThemeWrapper diyPicChooseWindowContext = new ContextThemeWrapper(context, alertDialogContextStyle);

				// 两个变量选项
				String[] diyPicChooseStringArray = { 
						owner.activity.getString(R.string.choose_from_camera), // 拍照
						owner.activity.getString(R.string.choose_from_local) // 本地
				};

				// 生成列表适配器
				ArrayAdapter<String> diyPicChooseListAdapter = 
						new ArrayAdapter<String>(diyPicChooseWindowContext, android.R.layout.simple_list_item_1, diyPicChooseStringArray);

				// 创建diypic选择大对话窗	（标题、回调）
				MxAlertDialog.Builder diyPicChooseWindowBuilder = 
						new MxAlertDialog.Builder(diyPicChooseWindowContext);
				
				// 设置背景标题位- 自定义你的背景
				diyPicChooseWindowBuilder.setTitle(owner.activity.getString(R.string.customer_background));
				
				// 设置选项回调，选择拍照还是本地 
				DiyPicSourceListener sourceListener = new DiyPicSourceListener(owner);

				// 根据回调进行操作
				diyPicChooseWindowBuilder
						.setAdapter(diyPicChooseListAdapter, sourceListener);

				MxAlertDialog diyPicChooseWindow = diyPicChooseWindowBuilder.create();
				diyPicChooseWindow.show();
			} else {
				// 获取skinItem
				SkinItem skinItem = (SkinItem) view.getTag();
				// Views that carry no SkinItem tag are ignored.
				if (skinItem == null) {
					return;
				}

				// 删除随机换肤
				if (skinItem.status == 0 && skinItem.kind == 1) {

					// 弹出确认删除对话框
					MxAlertDialog.Builder deleteSkinDialogBuilder = new MxAlertDialog.Builder(owner.activity);

					// 提示内容
					deleteSkinDialogBuilder.setMessage(owner.activity.getString(R.string.delete_random_diy));

					// 按钮文字, 回调
					deleteSkinDialogBuilder.setPositiveButton(owner.activity.getString(R.string.ok),
							new DeleteSkinConfirmListener(owner, skinItem));

					// 按钮文字, 回调
					deleteSkinDialogBuilder.setNegativeButton(owner.activity.getString(R.string.cancel),
							new DeleteSkinCancelListener(owner));

					// 创建
					MxAlertDialog diyRandomSkinDeleteAlertDialog = deleteSkinDialogBuilder.create();
					
					// 显示
					diyRandomSkinDeleteAlertDialog.show();
				} else {
					((SkinItemView) view).indicator.getVisibility();

					// Stays empty unless the item's imageUrl contains a slash, so items without a
					// path-like URL store an empty diy_skin_pic.
					String skinIcon = "";

					// 广播消息,重置皮肤
					Intent skinChanged = new Intent("com.mx.action.skin.changed");

					// 当前未使用DIY皮肤时，先切换到DIY皮肤
					if (!SkinUtils.isDiySkinSelected(owner.activity)) {
						// When switching from another skin, the skin-changed broadcast goes out
						// here and again after the picture preference is saved, so receivers get
						// it twice in that case.
						SkinUtils.putString(owner.activity, "default_skin_name", "com.mx.garralia.skin.diy");
						owner.activity.sendBroadcast(skinChanged);
					}

					// 如果皮肤缩略图是图片的形式
					if (skinItem.imageUrl != null && skinItem.imageUrl.contains("/")) {
						skinIcon = skinItem.imageUrl;
					}

					// Saved with commit, so the value is on disk before the broadcast that
					// follows.
					SharedPreferences.Editor skinEdit = owner.activity.getSharedPreferences("skin", Context.MODE_PRIVATE).edit();
					if (skinEdit != null) {
						skinEdit.putString("diy_skin_pic", skinIcon);
						skinEdit.commit();
					}
					// Sent after the commit so that receivers read the new diy_skin_pic value.
					owner.activity.sendBroadcast(skinChanged);

					// 更新数据库，选中该项
					SkinDatabase.open();
					// Targets the row whose _id matches the item; only that row's isSelected is
					// written here.
					String skinID = String.valueOf(skinItem.id);
					String[] whereArgs = { skinID };
					ContentValues content = new ContentValues();
					content.put("isSelected", Boolean.valueOf(true));
					SkinDatabase.update("_id=?", whereArgs, content);

					// 改变显示
					owner.handler.sendMessage(owner.handler.obtainMessage());
				}
			}
		} else {
			// sd卡拔出，只弹出一个对话框
			MxAlertDialog.Builder sdCardDialogBuilder = new MxAlertDialog.Builder(owner.activity);
			// Both buttons get listeners that hold the owner page.
			sdCardDialogBuilder.setMessage(owner.activity.getString(R.string.sdcard_cannot_use_hint));
			sdCardDialogBuilder.setPositiveButton(owner.activity.getString(R.string.ok), new SdCardHintConfirmListener(owner));
			sdCardDialogBuilder.setNegativeButton(owner.activity.getString(R.string.cancel), new SdCardHintCancelListener(owner));
			MxAlertDialog sdCardDialog = sdCardDialogBuilder.create();
			sdCardDialog.show();
		}
	}

}
