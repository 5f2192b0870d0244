/*
 * Lets the user change a camera's Wi-Fi name, its password, or both, depending on the mode given
 * to setup. setup must run before the views are built, because initViews reads mode and device to
 * pick the title, tips, visible layouts, SSID prefix and password input filters. Tapping confirm
 * runs validateAndSave, which checks the inputs for the current mode and then hands them to
 * saveAccount. saveAccount sends the new credentials on a background task and writes them into the
 * shared Device and its store. It then disconnects the device, or re-enables the heartbeat and
 * reports failure.
 */
package com.dalterex.app.ui.activity.fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import util.StringUtils;
import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.widget.edittext.FixedEditText;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import n6.InputFilterHelper;

import s5.TimeFormatter;

import app.dialog.WaitingDialog;
import app.dialog.CommonDialog;

import c7.BackgroundTask;
import z2.NetworkUtils;

public class SettingDeviceAccountFragment extends AbsFragment {

    /**
     * Mode keys, compared with equals in initViews and validateAndSave; any other value shows
     * neither layout and makes confirm do nothing.
     */
    public static final String SETTING_NAME = "setting_username";
    public static final String SETTING_PASSWORD = "setting_password";
    public static final String SETTING_BOTH = "setting_both";

    /**
     * Defaults to name editing if setup is never called with a mode.
     */
    public String mode = SETTING_NAME;

    public CameraSettingActivity activity;
    public CameraService cameraService;

    public FixedEditText nameEdit;
    public EditText newPwdEdit, confirmPwdEdit;

    public Device device;
    /**
     * Full SSID at view setup in name mode; if the rebuilt name equals it, saving is skipped and
     * the page just goes back.
     */
    public String originalName;
    /**
     * First prefix from NetworkUtils that the device SSID starts with, or null; it is shown as
     * fixed text and prepended again by getNameInput.
     */
    public String ssidPrefix;

    /**
     * Stores the collaborators and mode and returns this so it can be chained at creation; every
     * later method reads these fields.
     */
    public SettingDeviceAccountFragment setup(CameraSettingActivity activity, CameraService cameraService,
                                              Device dev, String mode) {
        super.setActivity(activity);
        this.activity = activity;
        this.cameraService = cameraService;
        this.device = dev;
        this.mode = mode;
        return this;
    }

    public final void initSsidPrefix() {
        // The first matching prefix wins, so the order returned by getSsidPrefixes decides between
        // overlapping prefixes.
        for (String prefix : NetworkUtils.getSsidPrefixes()) {
            if (this.device.ssid.startsWith(prefix)) {
                this.ssidPrefix = prefix;
                break;
            }
        }
        // With no matching prefix, the field shows a hint instead and the whole name is typed by
        // hand.
        if (this.ssidPrefix != null && !TextUtils.isEmpty(this.ssidPrefix)) {
            this.nameEdit.setFixedText(this.ssidPrefix);
        } else {
            this.nameEdit.setHint(R.string.setting_hint_camera_new_ssid);
        }
    }

    @Override
    public void initViews() {
        nameEdit = (FixedEditText) findView(R.id.edit_name);
        newPwdEdit = (EditText) findView(R.id.edit_new_password);
        confirmPwdEdit = (EditText) findView(R.id.edit_confire_password);
        TextView tvTitle = (TextView) findView(R.id.tv_title_name);
        TextView tvTips = (TextView) findView(R.id.tv_modify_tips);
        TextView tvNameHint = (TextView) findView(R.id.tv_name_hint);
        // Each mode branch sets its own texts and toggles the name and password layouts; password
        // filters are only installed in modes that show the password fields.
        if (mode.equals(SETTING_NAME)) {
            tvTitle.setText(R.string.setting_table_name_wifi_name);
            tvTips.setText(R.string.modify_device_wifi_name_tips);
            tvNameHint.setText(getResString(R.string.setting_hint_camera_current_name) + ": " +
                    device.ssid);

            // The prefix is applied before originalName is taken. originalName is the full SSID,
            // which includes the prefix, so the comparison in validateAndSave matches like for like.
            initSsidPrefix();
            findView(R.id.setting_device_name_layout).setVisibility(View.VISIBLE);
            findView(R.id.setting_device_password_layout).setVisibility(View.GONE);
            originalName = device.ssid;
        } else if (mode.equals(SETTING_PASSWORD)) {
            tvTitle.setText(R.string.setting_table_name_wifi_password);
            tvTips.setText(R.string.modify_device_wifi_password_tips);
            // The same filter array is shared by both password fields, so they reject the same
            // characters and lengths as the user types.
            InputFilter[] filters = InputFilterHelper.createFilters(new String[]{"space", "emoji", "special_char", "device_pwd_length"});
            newPwdEdit.setFilters(filters);
            confirmPwdEdit.setFilters(filters);
            findView(R.id.setting_device_name_layout).setVisibility(View.GONE);
            findView(R.id.setting_device_password_layout).setVisibility(View.VISIBLE);
        } else if (mode.equals(SETTING_BOTH)) {
            tvTitle.setText(R.string.setting_table_name_wifi_name_password);
            tvTips.setText(R.string.modify_device_wifi_name_password_tips);
            tvNameHint.setText(getResString(R.string.setting_hint_camera_current_name) + ": " +
                    device.ssid);
            initSsidPrefix();
            InputFilter[] filters = InputFilterHelper.createFilters(
                    new String[]{"space", "emoji", "special_char", "device_pwd_length"});
            newPwdEdit.setFilters(filters);
            confirmPwdEdit.setFilters(filters);
            findView(R.id.setting_device_name_layout).setVisibility(View.VISIBLE);
            findView(R.id.setting_device_password_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the name field limited to text that passes StringUtils.isValidName by undoing any edit
     * that fails it.
     */
    public TextWatcher nameWatcher = new TextWatcher() {

        // Last accepted text. If this value itself fails isValidName, as before any valid input is
        // stored, invalid text is left in place.
        String name = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // 输入不合法时，恢复为上一次合法的内容
        @Override
        public void afterTextChanged(Editable edit) {
            if (!StringUtils.isValidName(edit.toString())) {
                // setText fires this watcher again, but the restored text is valid, so that nested
                // call only stores it and the recursion stops; the caret is moved to the end.
                if (StringUtils.isValidName(name)) {
                    nameEdit.setText(name);
                    nameEdit.setSelection(name.length());
                }
                return;
            }
            name = edit.toString();
        }
    };

    @Override
    public void initEvents() {
        bindListeners();
    }

    /**
     * Rebuilds the full SSID from the fixed prefix and the trimmed editable text; for example, a
     * 3-character prefix plus " ab " gives a 5-character name.
     */
    public final String getNameInput() {
        if (this.ssidPrefix == null || TextUtils.isEmpty(this.ssidPrefix)) {
            return this.nameEdit.getText().toString().trim();
        } else {
            return this.ssidPrefix + this.nameEdit.getText().toString().trim();
        }
    }

    public final void bindListeners() {
        nameEdit.addTextChangedListener(nameWatcher);
        // Enter on key-down only hides the keyboard.
        View.OnKeyListener keyListener = (v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            // Returning false leaves the key event unconsumed, so the field's default handling
            // still runs.
            return false;
        };
        nameEdit.setOnKeyListener(keyListener);
        confirmPwdEdit.setOnKeyListener(keyListener);
        // One listener serves the confirm button and both show/hide toggles, branching on the view
        // id.
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.iv_btn_confirm:
                    // For devType 8, saving waits until the user taps confirm in a dialog; cancel
                    // just closes it.
                    if (device.devType == 8) {
                        final CommonDialog dialog = DialogUtils.createConfirmDialog(getContext(),
                                getString(R.string.wifi_modify_confirm),
                                "showConfirmDialog");
                        dialog.setLeftText(getString(R.string.comm_btn_cancel));
                        dialog.setRightText(getString(R.string.comm_btn_confirm));
                        dialog.setRightListener(view -> {
                            dialog.dismiss();
                            validateAndSave();
                        });
                        dialog.showOn(activity);
                    } else {
                        validateAndSave();
                    }
                    break;
                case R.id.iv_new_show:
                    // The view tag stores the toggle state: null means hidden, a non-null tag
                    // means the password is shown as plain text.
                    if (v.getTag() == null) {
                        v.setTag("");
                        v.setBackgroundResource(R.drawable.account_btn_display);
                        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        v.setTag(null);
                        v.setBackgroundResource(R.drawable.account_btn_hide);
                        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    break;
                case R.id.iv_confirm_show:
                    if (v.getTag() == null) {
                        v.setTag("");
                        v.setBackgroundResource(R.drawable.account_btn_display);
                        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        v.setTag(null);
                        v.setBackgroundResource(R.drawable.account_btn_hide);
                        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    break;
            }
        };
        // Only these three views get the click listener, so the switch needs no default case.
        findView(R.id.iv_btn_confirm).setOnClickListener(clickListener);
        findView(R.id.iv_new_show).setOnClickListener(clickListener);
        findView(R.id.iv_confirm_show).setOnClickListener(clickListener);
    }

    /**
     * Validates the inputs for the current mode, marking the first failing field with an error and
     * focus, and calls saveAccount only when every check passes.
     */
    public void validateAndSave() {
        if (mode.equals(SETTING_NAME)) {
            // The length includes the prefix, so with a 3-character prefix a single typed
            // character already meets the minimum of 4.
            String name = getNameInput();
            // 判断长度
            if (name.length() < 4) {
                nameEdit.setError(MessageFormat.format(getResString(R.string.setting_other_camera_name_error), 4));
                nameEdit.requestFocus();
                return;
            }
            hideKeyboard();
            // The keyboard is hidden before this check, so it is closed whether the name is
            // unchanged or saved.
            if (name.equals(originalName)) {
                goBack();
                return;
            }
            // The stored password is sent unchanged so that only the name changes.
            saveAccount(name, device.wifiPwd);
        } else if (mode.equals(SETTING_PASSWORD)) {
            // Values are copied into locals so the rest of the checks read a single snapshot of
            // the two fields.
            String psw1 = newPwdEdit.getText().toString();
            if (StringUtils.isEmpty(psw1)) {
                psw1 = "";
            }
            String psw2 = confirmPwdEdit.getText().toString();
            if (StringUtils.isEmpty(psw2)) {
                psw2 = "";
            }
            // Models a88, m6s and m1pro, compared in lowercase, need exactly 8 characters, but
            // only when both model and brand are set; a 9-character password fails here, while
            // other models accept it.
            if (!StringUtils.isEmpty(device.model)
                    && !StringUtils.isEmpty(device.brand)) {
                switch (device.model.toLowerCase()) {
                    case "a88":
                    case "m6s":
                    case "m1pro":
                        //密码固定八个字符
                        if (psw1.length() != 8) {
                            newPwdEdit.setError(MessageFormat.format(getResString(R.string.wifi_pwd_fix_length), 8));
                            newPwdEdit.requestFocus();
                            return;
                        }
                        break;
                    default:
                }
            }
            // For every model the minimum is 8, so a 7-character password fails here.
            if (psw1.length() < 8) {
                newPwdEdit.setError(MessageFormat.format(getResString(R.string.wifi_pwd_noblank), 8));
                newPwdEdit.requestFocus();
                return;
            }
            // The two fields must match exactly; a mismatch is marked on the confirm field.
            if (!psw1.equals(psw2)) {
                confirmPwdEdit.setError(getResString(R.string.setting_other_camera_confirm_pwd_error));
                confirmPwdEdit.requestFocus();
                return;
            }
            //除字母和数字之外，禁止使用符号等其他字符,禁止使用空格
            if (!isAlphanumeric(psw1)) {
                newPwdEdit.setError(MessageFormat.format(getResString(R.string.wifi_pwd_noblank), 8));
                newPwdEdit.requestFocus();
                return;
            }
            hideKeyboard();
            // The current SSID is sent unchanged, and the confirm field's value is used, which
            // equals psw1 after the match check.
            saveAccount(device.ssid, psw2);
        } else if (mode.equals(SETTING_BOTH)) {
            // Checks run in order: name length, password length, alphanumeric content and then the
            // match, with the first failure ending the method.
            String name = getNameInput();
            // 判断长度
            if (name.length() < 4) {
                nameEdit.setError(MessageFormat.format(getResString(R.string.setting_other_camera_name_error), 4));
                nameEdit.requestFocus();
                return;
            }
            String psw1 = newPwdEdit.getText().toString();
            if (StringUtils.isEmpty(psw1)) {
                psw1 = "";
            }
            String password = confirmPwdEdit.getText().toString();
            if (StringUtils.isEmpty(password)) {
                password = "";
            }
            if (psw1.length() < 8) {
                newPwdEdit.setError(MessageFormat.format(getResString(R.string.wifi_pwd_noblank), 8));
                newPwdEdit.requestFocus();
                return;
            }
            //除字母和数字之外，禁止使用符号等其他字符,禁止使用空格
            if (!isAlphanumeric(psw1)) {
                newPwdEdit.setError(MessageFormat.format(getResString(R.string.wifi_pwd_noblank), 8));
                newPwdEdit.requestFocus();
                return;
            }
            if (!psw1.equals(password)) {
                confirmPwdEdit.setError(getResString(R.string.setting_other_camera_confirm_pwd_error));
                confirmPwdEdit.requestFocus();
                return;
            }
            //除字母和数字之外，禁止使用符号等其他字符,禁止使用空格
            if (!isAlphanumeric(psw1)) {
                newPwdEdit.setError(MessageFormat.format(getResString(R.string.wifi_pwd_noblank), 8));
                newPwdEdit.requestFocus();
                return;
            }
            hideKeyboard();
            saveAccount(name, password);
        }
    }

    /**
     * Accepts one or more ASCII letters or digits only, so an empty string, spaces, symbols and
     * non-ASCII letters all fail.
     */
    public final boolean isAlphanumeric(String str) {
        return Pattern.compile("^[A-Za-z0-9]+$").matcher(str).matches();
    }

    /**
     * ssid和密码一次设置，成功后使用页面值更新设备信息
     */
    public final void saveAccount(String ssid, String password) {
        // The waiting dialog stays up until onPostExecute dismisses it, whatever the result.
        WaitingDialog.show(activity, getResString(R.string.comm_loading_simple), true)
                .showOn(activity);
        new BackgroundTask<Object, Integer>() {
            public int failCode = 13579;
            public int codeB = 24680;
            public int codeC = 12345;

            @Override
            public Integer doInBackground(Object dummy) {
                try {
                    // The heartbeat is turned off while the account change is sent; only the
                    // failure path turns it back on.
                    cameraService.setHearbeatEnable(device, false);
                    // The final flag is true only in name mode.
                    int code = cameraService.cmdSender.setDeviceAccount(device,
                            ssid, password, mode.equals(SETTING_NAME)).code;
                    // Result codes 0 and 4120 count as success; any other code makes onPostExecute
                    // show the save-failed toast.
                    if (code != 0
                            && code != 4120) {
                        return failCode;
                    }
                    // The device object and its stored record take the page values only after the
                    // command succeeds; the device name is set to the new SSID.
                    device.ssid = ssid;
                    device.wifiPwd = password;
                    device.deviceName = ssid;
                    cameraService.devDao.save(device);
                    // Waits 8 seconds on the background thread before returning success, so the
                    // disconnect in onPostExecute happens only after that delay.
                    TimeFormatter.sleep(8000L);
                } catch (Exception e) {
                    Logger.error(tag, e);
                    // Any exception, including one from the store save or the sleep, is logged and
                    // reported as a failure.
                    return -1;
                }
                return 0;
            }

            @Override
            public void onPostExecute(Integer result) {
                WaitingDialog.dismissWaiting();
                // Both the device's failure code and an exception re-enable the heartbeat and show
                // the same toast.
                if (result == failCode || result == -1) {
                    cameraService.setHearbeatEnable(device, true);
                    showToast(R.string.comm_msg_save_failed);
                } else {
                    // For devType 6 the disconnect waits until the user taps the acknowledge
                    // button in a reboot notice; other types disconnect at once.
                    if (device.getDevType() == 6) {
                        final CommonDialog dialog = DialogUtils.createNoticeDialog(getContext(),
                                getString(R.string.setting_camera_name_pwd_reboot_dev),
                                "i_know");
                        dialog.showOn(activity);
                        dialog.setLeftText(getString(R.string.comm_btn_iknown));
                        dialog.setLeftListener(view -> {
                            dialog.dismiss();
                            cameraService.deviceDisconnect(device);
                        });
                    } else {
                        cameraService.deviceDisconnect(device);
                    }
                }
            }
        }.execute();
    }

    /**
     * Hides the keyboard for each field's window, whichever one has focus.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(newPwdEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(confirmPwdEdit.getWindowToken(), 0);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent view group.
        return inflater.inflate(R.layout.setting_fragment_device_account_layout, null);
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the base class pauses, so it does not stay open over the next
        // screen.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher added in bindListeners once the base class has run its destroy
        // step.
        nameEdit.removeTextChangedListener(nameWatcher);
    }

}
