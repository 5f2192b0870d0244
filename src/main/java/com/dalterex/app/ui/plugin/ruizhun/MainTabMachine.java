/*
 * Drives a Bluetooth-linked machine from a tab fragment: each button starts a connection through
 * the shared static WmMachineBt, and onResult moves to the step chosen by connectType when the
 * link reports CONNECT_OK, SEND_OK or OK. For an update, the OK after the handshake starts
 * UpdateTask on a worker thread. That task downloads a description file and a zip package,
 * extracts the dwm file, checks it with WmEdog and sends the chosen buffer with sendRawData.
 * Worker-side UI changes go through CallbackDispatcher, and the province or country dialog passes
 * its answer back to the waiting worker through updateResult.
 */
package com.dalterex.app.ui.plugin.ruizhun;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b7.Logger;
import util.StringUtils;
import util.ThreadUtils;

import com.WmCommon.WmEdog;
import com.dalterex.app.R;
import com.dalterex.app.core.custom.ble.ruizhun.WmMachineBt;
import com.dalterex.app.core.custom.ble.ruizhun.WmMachineBt.Result;
import com.dalterex.app.core.custom.ble.ruizhun.WmMachineBt.StatusListener;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.utils.PermissionUtils;

import app.dialog.MultiChoiceDialog;
import app.dialog.WaitingDialog;

import download.DownloadListener;
import download.FileDownloader;

import fileio.CallbackDispatcher;
import fileio.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.List;

public class MainTabMachine extends BaseTabFragment implements StatusListener
		, View.OnClickListener  {
    /**
     * Static, so every instance of the tab shares one connection object; initMachineBt creates it
     * once and onResume points its listener at the current fragment.
     */
    static public WmMachineBt mMachineBt = null;

	/**
	 * Values for connectType, which onResult reads to pick the next step; the update button uses
	 * DOWNLOAD, and UpdateTask switches to UPDATE once it starts.
	 */
	static public final int CONNECT_TYPE_INFO = 0;
	static public final int CONNECT_TYPE_DOWNLOAD = 1;
	static public final int CONNECT_TYPE_UPDATE = 2;
	static public final int CONNECT_TYPE_GET_SETTING = 3;
	static public final int CONNECT_TYPE_SEND_SETTING = 4;

    /**
     * Sentinel stored in updateResult before a selection dialog opens; applyUpdate polls until a
     * dialog callback replaces it with 0, 1 or 4096.
     */
    static public final int DLG_INIT_VALUE = 99;

    public int connectType = CONNECT_TYPE_INFO;
	public WaitingDialog progressDialog = null;

	public TextView getInfoButton = null;
	public TextView settingButton = null;
	public TextView updateButton = null;

	public TextView bootVersionView = null;
	public TextView appNameView = null;
	public TextView appVersionView = null;
	public TextView rfmuteVersionView = null;
	public TextView voiceVersionView = null;
	public TextView gpsVersionView = null;

	/**
	 * Shared by both downloads in UpdateTask; it only reports progress, and success or failure is
	 * taken from the return value of download().
	 */
	public DownloadListener downloadListener = new DownloadListener() {
		public long fileSize = 0;
		@Override
		public void onStart(long size) {
			// Stored so onDownloadSize can turn byte counts into a percentage; each download's
			// onStart resets it.
			fileSize = size;
		}

		@Override
		public boolean onDownloadSize(long size) {
			int percent = 0;
			// Example: 512 bytes received of a 2048-byte file gives 512*100/2048 = 25; multiplying
			// before dividing keeps the integer result from truncating to 0.
			percent = (int) ((size*100)/fileSize);
			final String progress = getContext().getString(R.string.update_data_downloading)+" "+percent+"%";
			Logger.warn(tag, progress);
			// The text is posted only while the dialog is showing, so progress after dismissal is
			// logged but not displayed.
			if (progressDialog!=null&&progressDialog.isShowing()) {
				CallbackDispatcher.post(progress, o -> updateProgressText(progress, o));
			}
			return false;
		}

        private void updateProgressText(String progress, Object o) {
            progressDialog.setMessage(progress);
        }

        @Override
		public void onError(Exception e) {
		}

		@Override
		public void onWarning(String e) {
		}

		@Override
		public void onFinish(String path) {

		}
	};

	/**
	 * totalSize holds the value from getGpsStatus() that a selection is compared against,
	 * updateResult is the dialog answer polled by applyUpdate, and selectedSize/selectedCount
	 * total the currently checked dialog items.
	 */
	public int totalSize = 0;
	public int updateResult = 0;
	public byte[] updateBuffer = null;
	/**
	 * One 0/1 flag per dialog item, set by the check callbacks and passed to the WmEdog buffer
	 * builders.
	 */
	public int []provinceSizes = null;
	public int []countrySizes = null;
	public int selectedSize = 0;
	public int selectedCount = 0;
	public TextView tipView = null;

	/**
	 * Runs the whole update on the update_ble thread started from onResult; it sleeps in
	 * applyUpdate while the user answers a dialog, so it has its own thread.
	 */
	public class UpdateTask implements Runnable {

		/**
		 * Returns 0 once the buffer has been handed to sendRawData, the dialog's non-zero answer,
		 * or 4 when the type is unknown or no buffer was built; WmEdog must already hold the file
		 * loaded by initDwmFile.
		 */
		public final int applyUpdate() {
			int type = WmEdog.checkMachineBtUpdateType(mMachineBt.getGpsStatus(), mMachineBt.getRadarStatus(), mMachineBt.getDeviceType());
			Logger.info(tag, "bt update type:"+type);
			// Type 0 needs no user choice and sends the whole buffer; types 1 and 2 first let the
			// user pick provinces or countries.
			if (type==0) {
				updateBuffer = WmEdog.getMachineBtTotalBuffer();
			} else if (type==1) {
				totalSize = mMachineBt.getGpsStatus();
                // Reset before the dialog is posted so the loop below cannot see a stale 0 from an
                // earlier run and skip the wait.
                updateResult = DLG_INIT_VALUE;
                CallbackDispatcher.post(0, o -> showProvinceDialogTask(o));
                // wait until the user closes the selection dialog
                while (updateResult == DLG_INIT_VALUE) {
                	ThreadUtils.sleep(500L);
				}
                // A non-zero answer (1 for a selection larger than totalSize, 4096 for cancel or
                // an empty selection) ends the update without sending; onUpdateFinished then shows
                // the matching toast.
                if (updateResult!=0) {
                	return updateResult;
				}
                updateBuffer = WmEdog.getMachineBtProvinceBuffer(provinceSizes);
			} else if (type==2) {
				totalSize = mMachineBt.getGpsStatus();
                updateResult = DLG_INIT_VALUE;
                // Same handshake as the province path, answered by onCountryConfirmed or
                // onCountryCancelled.
                CallbackDispatcher.post(0, o -> showCountryDialogTask(o));
                while (updateResult == DLG_INIT_VALUE) {
                    ThreadUtils.sleep(500L);
                }
                if (updateResult!=0) {
                    return updateResult;
                }
                updateBuffer = WmEdog.getMachineBtCountryBuffer(countrySizes);
            } else {
				return 4;
			}
			if (updateBuffer==null) {
				Logger.info(tag, "update buffer is null");
				return 4; //update error
			}
			// Returning 0 only means the data was handed to sendRawData; write progress then
			// arrives through onProgress and completion through onResult with connectType UPDATE.
			CallbackDispatcher.post(0, o -> showUpdating(o));
			Logger.info(tag, "update buffer="+updateBuffer.length);
			mMachineBt.sendRawData(updateBuffer);
			return 0;
		}

        private void showProvinceDialogTask(Object o) {
            showProvinceDialog();
        }

        private void showCountryDialogTask(Object o) {
            loadCountryList();
        }

        private void showUpdating(Object o) {
            progressDialog.setMessage(getString(R.string.machine_update));
        }

        @Override
		public void run() {
			// With this value, onProgress shows write progress, and the device's final OK shows
			// the finished toast and closes the dialog instead of starting another task.
			connectType = CONNECT_TYPE_UPDATE;
			String path = getContext().getFilesDir() + "/";
			FileDownloader downloader = new FileDownloader();
			String desPath = path + "server_version.txt";
			// Removing the old copy first makes the exists() check below reflect only this
			// download.
			FileUtils.deleteFile(desPath);
			String desURL = getString(R.string.update_des_file_url);
			// The device id is filled in as argument {0} of the URL pattern from resources.
			desURL = MessageFormat.format(desURL, mMachineBt.getDeviceId());
			int state = -1;
			File desFile = new File(desPath);
			Logger.info(tag, "start download desc file:" + desURL);

			try {
				// A thrown exception is treated like a failed state, so both lead to the version
				// error branch at the end of run().
				state = downloader.download(desURL, desFile, downloadListener, true);
			} catch (Exception e) {
				Logger.error(tag, e);
				state = -1;
			}
			if (state == 0 && desFile.exists()) {
				// handle desc file
				String tmpStr = "";
				String dwmFileURL = "";
				Logger.info(tag, "start phrase server_version.txt\uff1a" + desPath);
				try (BufferedReader br = new BufferedReader(new FileReader(desPath))) {
					// The first line is parsed as an integer and the value discarded; the second
					// line is the package URL. Because the URL is read before parsing, a
					// non-numeric first line is only logged and the URL is still used.
					tmpStr = br.readLine();
					dwmFileURL = br.readLine();
					if (!StringUtils.isEmpty(tmpStr)) {
						Integer.valueOf(tmpStr).intValue();
					}
				} catch (Exception e) {
					Logger.error(tag, e);
				}

				Logger.info(tag, "dwmFileUrl=" + dwmFileURL);

				// readLine returns null when the file has fewer than two lines, which also ends
				// here.
				if (dwmFileURL == null || dwmFileURL.isEmpty()) {
					showToast(R.string.machine_get_version_error);
					postUpdateResult(4);
					return;
				}

				CallbackDispatcher.post(0, o -> showChecking(o));

				Logger.info(tag, "start download:" + dwmFileURL);

				String fileName = "update.zip";
				String filePath = path + fileName;
				File file = new File(filePath);
				state = -1;
				try {
					state = downloader.download(dwmFileURL, file, downloadListener, true);
				} catch (Exception e) {
					Logger.error(tag, e);
				}

				if (state == 0 && file.exists()) {
					CallbackDispatcher.post(0, o -> showUnzipStart(o));

					Logger.info(tag, "start unzip file :" + filePath);

					String dwmFilePath = path + "update.dwm";
					// Only entries whose extension is dwm, in any letter case, are accepted for
					// extraction to update.dwm.
					boolean res = FileUtils.extractZip(filePath, dwmFilePath, new FileUtils.ZipListener() {
						private void updateUnzipProgress(String progress, Object o) {
							progressDialog.setMessage(getString(R.string.update_data_upziping)+" "+progress+"%");
						}

						@Override
						public boolean accept(String path) {
							if (FileUtils.getFileExtension(path).compareToIgnoreCase("dwm") == 0) {
								return true;
							}
							return false;
						}

						@Override
						public void onProgress(final String path) {
							CallbackDispatcher.post(0, o -> updateUnzipProgress(path, o));
						}

					});

					if (res == false) {
						showToast(R.string.machine_update_file_error);
						postUpdateResult(4);
						return;
					}

					// update version.txt
					FileUtils.deleteFile(path + "version.txt");
					// version.txt is replaced with the downloaded description only after
					// extraction succeeds, so a failed package leaves the previous local copy in
					// place.
					FileUtils.copyFile(path + "server_version.txt", path + "version.txt");

                    CallbackDispatcher.post(0, o -> showAnalyzing(o));

					Logger.info(tag, "start initDwmFile :" + path + "update.dwm");
					// initDwmFile loads the file into WmEdog; a non-zero return aborts before any
					// WmEdog getter is used.
					int ret = WmEdog.initDwmFile(dwmFilePath);
					if (ret!=0) {
						showToast(R.string.machine_update_file_error);
						postUpdateResult(4);
						return;
					}
					String machineClientId = mMachineBt.getDeviceName();
					String dwmClientId = WmEdog.getMachineClientId();
					Logger.info(tag, "start check machineClientId:"+machineClientId+" ,dwmClientId:"+dwmClientId);
					// The package's client id has to match the device name; an empty device name
					// skips the check.
					if (StringUtils.isEmpty(machineClientId) || machineClientId.equals(dwmClientId)) {
						CallbackDispatcher.post(0, o -> showWriting(o));
						state = applyUpdate();
						// quitDwmFile runs after every return from applyUpdate, including a
						// cancelled dialog.
						WmEdog.quitDwmFile();
					} else {
						WmEdog.quitDwmFile();
						showToast(R.string.machine_update_file_error);
						postUpdateResult(4);
						return;
					}
				} else {
					postUpdateResult(4);
					showToast(R.string.update_data_false);
					return;
				}
			} else {
				postUpdateResult(4);
				showToast(R.string.machine_get_version_error);
				return;
			}
			// state now holds applyUpdate's code; onUpdateFinished shows device info on 0 and an
			// error toast otherwise.
			postUpdateResult(state);
		}

        private void showChecking(Object o) {
            progressDialog.setMessage(getString(R.string.update_checking));
        }

        private void showUnzipStart(Object o) {
            progressDialog.setMessage(getString(R.string.update_data_upziping)+" "+"00.00%");
        }

        private void showAnalyzing(Object o) {
            progressDialog.setMessage(getString(R.string.update_data_analyzing));
        }

        private void showWriting(Object o) {
            progressDialog.setMessage(getString(R.string.update_data_writing)+" "+"00.00%");
        }
    }

    /**
     * Runs through CallbackDispatcher after UpdateTask ends. On 0 the dialog stays open, because
     * the device still has to report OK for the written data. Any other code closes it and
     * re-enables the buttons. Example: 1 shows the too-big message, while 4 and 4096 both show the
     * generic update error.
     */
    private void onUpdateFinished(Object result) {

        int code = (Integer) result;
        if (code==0) {
            showDeviceInfo();
        } else {
            if (code==1) {
                showLongToast(R.string.machine_data_too_big); //update file too big
            } else {
                showLongToast(R.string.machine_update_error); //update error
            }
            if (progressDialog!=null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            enableButtons ();
        }
    }

    /**
     * SEND_OK keeps the dialog open and tells the user to wait for the device's final result.
     */
    private void onSendOk(Object result) {
        if (progressDialog!=null&&progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.machine_send_ok_and_wait));
        }
    }

    private void onDismissProgress(Object result) {
        if (progressDialog!=null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        enableButtons ();
    }

    /**
     * Any result other than CONNECT_OK, SEND_OK or OK ends up here, alongside the disconnect
     * requested in onResult.
     */
    private void onConnectFailed(Object result) {
        if (progressDialog!=null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        enableButtons ();
        showToast(R.string.machine_conn_failed);
    }

    /**
     * Keeps selectedSize as the running sum of the checked countries' sizes, asking WmEdog for
     * each size. Example: totalSize 5632 is shown as 5632/1024 = 5, a dot, then 5632%1024/10 = 51,
     * giving 5.51. The tip turns red once the selection reaches totalSize.
     */
    private void onCountryChecked(MultiChoiceDialog dlg, List<Integer> positions, int which, boolean isChecked){
        countrySizes[which] = isChecked?1:0;
        if (isChecked) {
            selectedSize += WmEdog.getMachineBtCountrySize(which);
            selectedCount++;
        } else {
            selectedSize -= WmEdog.getMachineBtCountrySize(which);
            selectedCount--;
        }
        String sizeText = String.format(getString(R.string.update_data_size_tip),
                totalSize/1024+"."+totalSize%1024/10, selectedSize/1024+"."+selectedSize%1024/10);
        if (selectedSize<totalSize) {
            dlg.setTipWithColor(sizeText, Color.BLUE);
        } else {
            dlg.setTipWithColor(sizeText, Color.RED);
        }
    }

    /**
     * Confirming with nothing selected gives 4096, the same as cancel; a selection larger than
     * totalSize gives 1, otherwise 0. The assignment releases the polling loop in applyUpdate.
     */
    private void onCountryConfirmed(MultiChoiceDialog dlg, View v){
        if (selectedSize>0) {
            updateResult = 0;
            if (selectedSize>totalSize) {
                updateResult = 1;
            }
        } else {
            updateResult = 4096;
        }
        dlg.dismiss();
    }

    /**
     * 4096 stops the update, since applyUpdate returns any non-zero answer without sending.
     */
    private void onCountryCancelled(MultiChoiceDialog dlg, View v){
        updateResult = 4096;
        dlg.dismiss();
    }

    /**
     * Same rules as onCountryConfirmed, applied to the province dialog.
     */
    private void onProvinceConfirmed(MultiChoiceDialog dlg, View v){
        if (selectedSize>0) {
            updateResult = 0;
            if (selectedSize>totalSize) {
                updateResult = 1;
            }
        } else {
            updateResult = 4096;
        }
        dlg.dismiss();
    }

    private void onProvinceCancelled(MultiChoiceDialog dlg, View v){
        updateResult = 4096;
        dlg.dismiss();
    }

    /**
     * provinceBuffSize is the size table read once when the dialog opened. Besides the size tip,
     * an estimated duration divides selectedSize by 20*1024 per second. Example: selectedSize
     * 7372800 gives 7372800/20/1024 = 360 seconds, which is 0 hours, 6 minutes, 0 seconds. Hours
     * and minutes are omitted when zero, but seconds are always shown.
     */
    private void onProvinceChecked(int[] provinceBuffSize, MultiChoiceDialog dlg, List<Integer> positions, int which, boolean isChecked){
        provinceSizes[which] = isChecked?1:0;
        if (isChecked) {
            selectedSize += provinceBuffSize[which];
            selectedCount++;
        } else {
            selectedSize -= provinceBuffSize[which];
            selectedCount--;
        }

        int seconds = selectedSize/20/1024;
        int hour = seconds/3600;
        String tmStr = "";
        if (hour>0) {
            tmStr += hour+getString(R.string.hour_unit);
        }
        seconds = seconds-3600*hour;
        int min = seconds/60;
        if (min>0) {
            tmStr += min + getString(R.string.minute_unit);
        }
        seconds = seconds-60*min;
        tmStr += seconds+getString(R.string.second_unit);
        String tipText = String.format(getString(R.string.update_data_duration_tip), tmStr)+"\n";

        String sizeText = String.format(getString(R.string.update_data_size_tip),
                totalSize/1024+"."+totalSize%1024/10, selectedSize/1024+"."+selectedSize%1024/10);
        tipText += sizeText;
        if (selectedSize<totalSize) {
            dlg.setTipWithColor(tipText, Color.BLUE);
        } else {
            dlg.setTipWithColor(tipText, Color.RED);
        }
    }

    /**
     * Disables the buttons so only one operation runs at a time; they return when
     * onDismissProgress, onConnectFailed or onUpdateFinished closes the dialog. The download type,
     * which stays connected through the whole update, passes 180000 to startTimeout instead of 15.
     */
    private void startConnect(int type) {
		connectType = type;
		disableButtons();
		progressDialog = WaitingDialog.show(activity,
				getString(R.string.machine_connecting), true);
		progressDialog.applyTheme();
		progressDialog.startTimeout(activity, type== CONNECT_TYPE_DOWNLOAD?180000:15);
		mMachineBt.connect();
	}

	public final void disableButtons () {
		getInfoButton.setEnabled(false);
		settingButton.setEnabled(false);
		updateButton.setEnabled(false);
	}

	public final void enableButtons () {
		getInfoButton.setEnabled(true);
		settingButton.setEnabled(true);
		updateButton.setEnabled(true);
	}

	/**
	 * CallbackDispatcher.init() runs on every call, while the shared WmMachineBt is created only
	 * if none exists yet, with this fragment as its listener.
	 */
	@Override
	public void initMachineBt() {
        CallbackDispatcher.init();
        if (mMachineBt==null) {
            mMachineBt = new WmMachineBt(getContext(), this);
        }
	}

	@Override
	public void bindClicks() {
		getInfoButton.setOnClickListener(MainTabMachine.this);
		settingButton.setOnClickListener(MainTabMachine.this);
		updateButton.setOnClickListener(MainTabMachine.this);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container){
		View contentView = inflater.inflate(R.layout.main_tab_machine_ruizhun, container, false);
		getInfoButton = contentView.findViewById(R.id.get_info);
		settingButton = contentView.findViewById(R.id.setting);
		updateButton = contentView.findViewById(R.id.update_machine);
        // The boot version row is hidden, and showDeviceInfo never fills bootVersionView.
        contentView.findViewById(R.id.boot_ver_ly).setVisibility(View.GONE);

		bootVersionView = contentView.findViewById(R.id.boot_version);
		appNameView = contentView.findViewById(R.id.app_name);
		appVersionView = contentView.findViewById(R.id.app_version);
		rfmuteVersionView = contentView.findViewById(R.id.rfmute_version);
		voiceVersionView = contentView.findViewById(R.id.voice_version);
		gpsVersionView = contentView.findViewById(R.id.gps_data_version);

		return contentView;
	}


	@Override
	public void onPageHidden() {
	}

	/**
	 * Called by WmMachineBt while raw data is written; text is shown only in the update phase, so
	 * other operations ignore it.
	 */
	@Override
	public void onProgress(String progress) {
		if (connectType==CONNECT_TYPE_UPDATE && progressDialog!=null && progressDialog.isShowing()) {
			String text = getString(R.string.update_data_writing)+" "+progress+"%";
			Logger.warn(tag, "update ble progress:" + progress);
			progressDialog.setMessage(text);
		}
	}

	@Override
	public void onResult(Result result) {
		Logger.info(tag, "mConnectType is :"+connectType+", bt result:"+result);

		if (result==Result.CONNECT_OK) {
			if (connectType==CONNECT_TYPE_INFO) {
				mMachineBt.sendInit();
			} else if (connectType==CONNECT_TYPE_GET_SETTING) {
				mMachineBt.sendEnd();
			} else if (connectType==CONNECT_TYPE_DOWNLOAD) {
				mMachineBt.sendInit();
			} else if (connectType==CONNECT_TYPE_SEND_SETTING) {
                mMachineBt.sendConfig();
            }
		} else if (result==Result.SEND_OK) {
				CallbackDispatcher.post(result, o -> onSendOk(o));
		} else if (result==Result.OK) {
			if (connectType==CONNECT_TYPE_INFO) {
				showDeviceInfo();
			} else if (connectType==CONNECT_TYPE_GET_SETTING) {
				startActivity(new Intent(activity, RuizhunBleSettingActivity.class));
			} else if (connectType==CONNECT_TYPE_DOWNLOAD) {
				// For download, OK only completes the handshake: device info is refreshed, the
				// dialog text changes and UpdateTask starts, so the dialog is left open.
				showDeviceInfo();
				CallbackDispatcher.post(result, o -> showUpdateText(o));
				new Thread(new UpdateTask(), "update_ble").start();
			} else if (connectType==CONNECT_TYPE_UPDATE) {
			    showLongToast(R.string.update_finished);
            }
			// Every other type is finished at this point, so the dialog closes and the buttons
			// come back.
			if (connectType!=CONNECT_TYPE_DOWNLOAD) {
                CallbackDispatcher.post(result, o -> onDismissProgress(o));
            }
		} else {
			CallbackDispatcher.post(result, o -> onConnectFailed(o));
			mMachineBt.disconnect();
		}
	}

	private void showUpdateText(Object result) {
        progressDialog.setMessage(getString(R.string.machine_update));
    }

	/**
	 * Used by UpdateTask to hand its result code to onUpdateFinished through CallbackDispatcher.
	 */
	public final void postUpdateResult (int result) {
		CallbackDispatcher.post(result, o -> onUpdateFinished(o));
	}

    /**
     * Resets selectedSize and makes one flag per entry of the province string array. The WmEdog
     * size table is indexed with the same positions, so it must have at least as many entries as
     * the array.
     */
    public final void showProvinceDialog() {
	    selectedSize = 0;
        final int []provinceBuffSize = WmEdog.getMachineBtProvinceSizes();
        String []selectedData = getResources().getStringArray(R.array.province);
        provinceSizes = new int[selectedData.length];
        String sizeText = String.format(getString(R.string.update_data_size_tip),
                totalSize/1024+"."+totalSize%1024/10, selectedSize/1024+"."+selectedSize%1024/10);
        MultiChoiceDialog dlg = new MultiChoiceDialog(getContext(), selectedData);
        dlg.setOnItemCheckedListener((positions, which, isChecked)-> onProvinceChecked(provinceBuffSize,dlg, positions, which, isChecked));
        dlg.setTipWithColor(sizeText, Color.BLUE);
        dlg.setConfirmListener((v)-> onProvinceConfirmed(dlg, v));
        dlg.setCancelListener((v)-> onProvinceCancelled(dlg, v));
        dlg.showDialog(activity);
    }

	/**
	 * Unlike the province list, the names come from WmEdog (second argument 0). The dialog opens
	 * with no tip, and the first check adds one.
	 */
	public final void loadCountryList() {
        selectedSize = 0;
        selectedCount = 0;
	    int countryNumber = WmEdog.getMachineBtCountryNumber();
	    String []selectedData = new String[countryNumber];
	    countrySizes = new int[WmEdog.getMachineBtCountryNumber()];
	    for (int i=0; i<countryNumber; i++) {
	        selectedData[i] = WmEdog.getMachineBtCountryName(i, 0);
            countrySizes[i] = 0;
        }
        MultiChoiceDialog dlg = new MultiChoiceDialog(getContext(), selectedData);
        dlg.setOnItemCheckedListener((positions, which, isChecked)-> onCountryChecked(dlg, positions, which, isChecked));
        dlg.setConfirmListener((v)-> onCountryConfirmed(dlg, v));
        dlg.setCancelListener((v)-> onCountryCancelled(dlg, v));
        dlg.showDialog(activity);
    }

	/**
	 * The connection starts only from the permission callback.
	 */
	public void startConnectWithCheck (int type) {
        PermissionUtils.requestBluetoothPermission(getContext(),
                () -> {
                    startConnect(type);
                },
                null);
    }

    /**
     * Maps each of the three buttons to its connect type; the update button begins with
     * CONNECT_TYPE_DOWNLOAD, and UpdateTask switches to CONNECT_TYPE_UPDATE later.
     */
    @Override
    public void onClick(View view) {
        int wd = view.getId();
        switch (wd) {
            case R.id.get_info:
                startConnectWithCheck(CONNECT_TYPE_INFO);
                break;
            case R.id.setting:
                startConnectWithCheck(CONNECT_TYPE_GET_SETTING);
                break;
            case R.id.update_machine:
                startConnectWithCheck(CONNECT_TYPE_DOWNLOAD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
		super.onResume();
		// Because mMachineBt is static and may have been created by another instance, its listener
		// is pointed back at this fragment on every resume.
		mMachineBt.listener = this;
	}

	/**
	 * The labels are reused for other values: firmware version goes into appVersionView,
	 * bootloader version into rfmuteVersionView, model code into voiceVersionView and device type
	 * into gpsVersionView.
	 */
	public final void showDeviceInfo() {
		appNameView.setText(mMachineBt.getDeviceId());
		appVersionView.setText(mMachineBt.getFirmwareVersionText());
		rfmuteVersionView.setText(mMachineBt.getBootloaderVersionText());
		voiceVersionView.setText(mMachineBt.getModelCodeText());
		gpsVersionView.setText(mMachineBt.getDeviceTypeText());
	}
}
