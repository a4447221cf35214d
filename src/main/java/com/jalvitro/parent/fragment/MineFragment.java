/*
 * Builds the profile page: createContentView() inflates the layout, wires the clickable rows to
 * onClick(), reads the stored child id and login name, and sets up the children adapter. Children
 * come from StudentDao and are reloaded on onPageShown(), on onVisible() when the list is empty,
 * and when MineBroadcastReceiver reports a student change. Avatars are read from the image
 * directory, or downloaded through ResourceDownloader and drawn later by AvatarLoadCallback.
 * Dialog buttons delegate to small listener classes that call back into logout() or start other
 * activities.
 */
package com.jalvitro.parent.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.ForgetPasswordActivity;
import com.jalvitro.parent.api.LogoutApi;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DeviceIpUtil;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.PushIdHelper;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.api.VersionApi;

import java.io.File;
import java.util.ArrayList;

/**
 * Profile page with the phone number, children list, password, update check and logout. It listens
 * for broadcasts between onStart() and onStop().
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    // 主布局
    private ViewGroup rootView;
    private MyListView childrenList;
    private TextView phoneNumberText;
    private LinearLayout changePhoneLayout;
    private LinearLayout changePasswordLayout;
    private LinearLayout checkUpdateLayout;
    /**
     * Package-private so MineBroadcastReceiver can show or hide the new-version flag.
     */
    TextView messageFlagText;
    private LinearLayout logoutLayout;
    private TextView childrenTipText;
    private TextView versionText;
    private ChildrenAdapter childrenAdapter;

    /**
     * Replaced on each loadChildren(); ChildrenAdapter and ChildItemClickListener both index it by
     * list position.
     */
    ArrayList<Student> students;
    private String loginName;
    /**
     * Assigned only in createContentView(), so a later change to the stored id is not picked up
     * until the view is created again.
     */
    private int childrenId;

    /**
     * deviceUtil, imageUtil and avatarSize are package-private because AvatarLoadCallback and
     * MineLogoutCallback use them.
     */
    AndroidUtil deviceUtil = new AndroidUtil();
    ImageCompressor imageUtil = new ImageCompressor();
    /**
     * Stays 0 until createContentView() converts 60 dp to pixels; avatars are scaled and cut to a
     * circle at this size.
     */
    int avatarSize = 0;

    @Override
    public View createContentView() {
        rootView = (ViewGroup) View.inflate(getActivity(), R.layout.fragment_mine, null);

        childrenList = (MyListView) rootView.findViewById(R.id.lv_children_message);
        childrenList.setDivider(null);
        phoneNumberText = (TextView) rootView.findViewById(R.id.phone_number);
        changePhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_change_phone);
        changePhoneLayout.setOnClickListener(MineFragment.this);
        changePasswordLayout = (LinearLayout) rootView.findViewById(R.id.change_password);
        changePasswordLayout.setOnClickListener(MineFragment.this);

        checkUpdateLayout = (LinearLayout) rootView.findViewById(R.id.ll_check_update);
        checkUpdateLayout.setOnClickListener(MineFragment.this);

        messageFlagText = (TextView) rootView.findViewById(R.id.tv_message_flag);

        logoutLayout = (LinearLayout) rootView.findViewById(R.id.log_out);
        logoutLayout.setOnClickListener(MineFragment.this);
        childrenTipText = (TextView) rootView.findViewById(R.id.children_message);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);

        childrenList.setOnItemClickListener(new ChildItemClickListener(MineFragment.this));

        childrenId = ConfigPrefs.getInt(getActivity(), PrefKeys.CHILD_ID, 0);
        loginName = ConfigPrefs.getString(getActivity(), PrefKeys.LOGIN_NAME, "");

        // 带出手机号
        phoneNumberText.setText(PhoneTextUtil.formatPhone(getActivity(),loginName));
        avatarSize = deviceUtil.dpToPx(getActivity(), 60);

        childrenAdapter = new ChildrenAdapter();
        childrenList.setAdapter(childrenAdapter);

        versionText.setText("V" + deviceUtil.getVersionName(getActivity()));

        return rootView;
    }

    @Override
    public void onVisible() {

        // Loads only when the list is still null or empty, so returning to a filled page does not
        // query the database again.
        if (students == null || students.size() == 0) {
            loadChildren();
        }
        super.onVisible();
    }

    @Override
    public void onPageShown() {

        // Unlike onVisible(), this reloads every time, whatever is already loaded.
        loadChildren();
        super.onPageShown();
    }

    /**
     * 加载小孩列表
     */
    final void loadChildren() {
        // Reads the children for the stored child id from the local database and refreshes the
        // adapter; the tip text shows only when at least one child is found.
        StudentDao studentDao = new StudentDao(getActivity());
        students = studentDao.getStudents(childrenId);

        childrenAdapter.notifyDataSetChanged();

        if (students != null && students.size() > 0) {
            childrenTipText.setVisibility(View.VISIBLE);
        } else {
            childrenTipText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the page alone; any other result for request 15 rereads the
        // login name and reformats the shown number.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {

                case 15:
                    loginName = ConfigPrefs.getString(getActivity(), PrefKeys.LOGIN_NAME, "");
                    // 带出手机号
                    phoneNumberText.setText(PhoneTextUtil.formatPhone(getActivity(),loginName));
                    break;

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each clickable row wired in createContentView() is told apart by its view id; any other
        // id falls to the default and does nothing.
        switch (v.getId()) {

            case R.id.ll_change_phone:
                // 更换注册手机号
                showChangePhoneDialog();
                break;

            case R.id.change_password:

                // 忘记密码
                Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
                // Passes the current login name, which onActivityResult() keeps up to date after a
                // number change.
                intent.putExtra("loginName", loginName);
                startActivity(intent);

                break;
            case R.id.ll_check_update:
                // 检查新版本
                VersionApi.checkVersion(getActivity(), PushIdHelper.getXiaomiId(getActivity()),
                        3, true);
                break;
            case R.id.log_out:
                // 退出登录

                showLogoutDialog();

                break;

            default:
                break;
        }

    }

    /**
     * 更换注册手机号确认框
     */
    private void showChangePhoneDialog() {

        // setContentView() is called after show() because showing an AlertDialog installs its own
        // content, which would replace a layout set earlier; both buttons hold this dialog so they
        // can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        View view = View.inflate(getActivity(), R.layout.dialog_change_phone_number, null);
        view.findViewById(R.id.tv_cancle).setOnClickListener(
                new CancelPhoneDialogListener(this, dialog));
        view.findViewById(R.id.tv_ok).setOnClickListener(
                new ChangePhoneDialogListener(this, dialog));

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    /**
     * 退出确认
     */
    private void showLogoutDialog() {

        // The same pattern as showChangePhoneDialog(): show first, then set the custom view, with
        // the cancel and confirm listeners sharing one dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        View view = View.inflate(getActivity(), R.layout.dialog_confirm_exit, null);
        view.findViewById(R.id.cancle).setOnClickListener(
                new CancelLogoutDialogListener(this, dialog));
        view.findViewById(R.id.ok).setOnClickListener(
                new ConfirmLogoutDialogListener(this, dialog));

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    final void logout() {
        // Starts empty so the logout request still goes out, with an empty address, when location
        // lookup or geocoding fails or returns null.
        String address = "";

        try {
            // Indexes 0 and 1 of the location array go to getAddress(); any exception here,
            // including one from a null or too short array, is swallowed by the catch below.
            double[] location = deviceUtil
                    .getLocation(getActivity());

            address = deviceUtil.getAddress(
                    getActivity(), location[0], location[1], "");

            if (address == null) {
                address = "";
            }

        } catch (Exception e) {
            // 获取地址失败时使用空地址
        }

        // Sends the push id, device details, IP, address and push channel. MineLogoutCallback only
        // logs the result, and the caller clears local state without checking it.
        LogoutApi logout = new LogoutApi(getActivity());
        logout.logout(PushIdHelper.getPushId(getActivity()),
                deviceUtil.getDeviceModel(),
                deviceUtil.getDeviceId(getActivity()),
                deviceUtil.getOsVersion(),
                deviceUtil.getVersionName(getActivity()),
                DeviceIpUtil.getDeviceIp(getActivity()), address,
                PushIdHelper.getPushChannel(), new MineLogoutCallback(this));

    }

    /**
     * 孩子列表Adapter
     */
    private class ChildrenAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be attached before
            // loadChildren() first runs.
            return students != null ? students.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return students != null && students.get(position) != null ? students.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder kept in the row's tag, so the avatar
            // ImageView may still hold the image and tag of another position.
            ViewHolder holder;

            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_children_message,
                        null);

                holder.avatarView = (ImageView) convertView
                        .findViewById(R.id.iv_children_head);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_children_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // 姓名
            holder.nameText.setText(students.get(position).studentName);
            // 头像
            if (students.get(position).studentImg != null
                    && !students.get(position).studentImg.trim().equals("")) {
                // A non-blank image name uses the cached file IMAGE_DIR + name + .jpg if it exists
                // (for example, name abc maps to IMAGE_DIR + abc.jpg); otherwise the view is
                // tagged and a download starts.
                File file = new File(AppPaths.IMAGE_DIR
                        + students.get(position).studentImg + ".jpg");
                // 存在
                if (file.exists()) {

                    Bitmap bitmap = imageUtil.scaleBitmap(
                            BitmapFactory.decodeFile(AppPaths.IMAGE_DIR
                                    + students.get(position).studentImg + ".jpg"),
                            avatarSize, avatarSize);
                    bitmap = deviceUtil.toCircleBitmap(bitmap,
                            avatarSize);
                    holder.avatarView.setImageBitmap(bitmap);
                }
                // 不存在
                else {

                    // The tag must be set before the download starts, because AvatarLoadCallback
                    // compares it with its own position and skips the image if the row was reused
                    // in the meantime.
                    holder.avatarView.setTag(position);
                    loadAvatar(students.get(position).studentImg, holder.avatarView,
                            position);
                }

            }
            // 默认头像
            else {
                // Tag -1 never equals a list position, so a pending download for a recycled row
                // cannot overwrite the default avatar.
                holder.avatarView.setTag(-1);
                holder.avatarView.setImageResource(R.drawable.icon_chat_teacher_default);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView avatarView;
            TextView nameText;
        }
    }


    /**
     * 加载头像
     */
    private void loadAvatar(String fileName, ImageView avatarView, int position) {
        // Each call creates its own downloader and a callback holding the file name, the view and
        // the position that are needed once the download completes.
        ResourceDownloader downloader = new ResourceDownloader();
        downloader.downloadPhoto(fileName, new AvatarLoadCallback(this, fileName, avatarView, position));
    }

    /**
     * Registered in onStart() and unregistered in onStop(), so those two must stay paired.
     */
    private BroadcastReceiver receiver = new MineBroadcastReceiver(this);

    @Override
    public void onStart() {
        super.onStart();

        // Registers on the host activity for the student-change and update actions that
        // MineBroadcastReceiver handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalvitro.parent.action.teacher_add_student");
        intentFilter
                .addAction("com.jalvitro.parent.action.parent_delete_guardian");

        // app更新提醒
        intentFilter
                .addAction("com.jalvitro.parent.action.app_update");
        // app更新完成
        intentFilter
                .addAction("com.jalvitro.action.app_update_complete");

        getActivity().registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();

        // unregisterReceiver throws if the receiver is not registered, so this depends on onStart()
        // having run on the same context.
        getActivity().unregisterReceiver(receiver);

    }

}
