/*
 * Builds the me tab. Each row opens an activity, a web page or an email through the shared onClick
 * switch. Which rows appear depends on DalterexSDK.appMode and on whether the help link string is
 * empty. The message row is always hidden by initViews. bindData and onVisible do nothing.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppMessageActivity;
import com.dalterex.app.ui.activity.AppSettingActivity;
import com.dalterex.app.ui.activity.VipServiceActivity;
import com.dalterex.app.ui.activity.WebActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.utils.ActivityUtils;

import util.StringUtils;

public class MeTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Kept so initViews can hide the help row when its link resource is empty.
     */
    public View helpItem;

    @Override
    public void initViews() {
        helpItem  = findViewById(R.id.rl_help);

        // An empty link_help string hides the row, since the web page would have no URL to open.
        if (StringUtils.isEmpty(getString(R.string.link_help)))  {
            helpItem.setVisibility(View.GONE);
        }

        // Mode-specific rows are made visible and get their listener only here; in other modes
        // they keep the state the layout gives them.
        if (DalterexSDK.appMode == AppMode.joyhouse) {
            View viewById = findViewById(R.id.rl_vip_service);
            viewById.setVisibility(View.VISIBLE);
            viewById.setOnClickListener(this);
        }

        if(DalterexSDK.appMode == AppMode.peztio || DalterexSDK.appMode == AppMode.navycrest) {
            View comment = findViewById(R.id.rl_comment);
            comment.setVisibility(View.VISIBLE);
            comment.setOnClickListener(this);

            View viewById = findViewById(R.id.rl_contact_us);
            viewById.setVisibility(View.VISIBLE);
            viewById.setOnClickListener(this);
        }

        // Rows present in every mode share this fragment as their click listener.
        findViewById(R.id.rl_app_setting).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.rl_help).setOnClickListener(this);
        findViewById(R.id.rl_msg).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);

        findViewById(R.id.rl_msg).setVisibility(View.GONE);
    }

    @Override
    public void bindData() {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.mine_tab_fragment_layout, container,false);
        return view;
    }

    @Override
    public String getTitle() {
        // Returns the title field inherited from BaseTabFragment unchanged.
        return title;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_vip_service:{
                Intent intent = new Intent(getActivity(), VipServiceActivity.class);
                startActivity(intent);
                break;}
            case R.id.rl_app_setting:{
                Intent intent = new Intent(getActivity(), AppSettingActivity.class);
                startActivity(intent);break;}
            case R.id.rl_about:{
                Intent intent = new Intent(getActivity(), AppAboutActivity.class);
                startActivity(intent);break;}
            case R.id.rl_msg:{
                Intent intent = new Intent(getActivity(), AppMessageActivity.class);
                startActivity(intent);break;}
            case R.id.rl_feedback:{
                Intent intent = new Intent(getActivity(), AppFeedbackOptionActivity.class);
                startActivity(intent);break;}

            case R.id.rl_help: {
                // WebActivity takes its heading and page from the title and web_url extras; the
                // comment row below uses the same pair.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title",getString(R.string.lable_me_help));
                intent.putExtra("web_url",getString(R.string.link_help));
                startActivity(intent);
                break;}

            case R.id.rl_contact_us: {
                // The host activity is cast to BaseActivity, so this fragment must be hosted by
                // one.
                ActivityUtils.sendEmail((BaseActivity) this.getActivity(),getString(R.string.app_email));
                break;}

            case R.id.rl_comment: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title",getString(R.string.lable_me_comment));
                intent.putExtra("web_url",getString(R.string.link_comment));
                startActivity(intent);
                break;}
        }
    }
}
