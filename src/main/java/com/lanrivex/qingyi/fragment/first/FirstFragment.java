/*
 * Builds the home screen: a four-page ViewPager with a tab strip, plus a custom action bar showing
 * the user's avatar, a fans badge and an unread-message badge. onCreateView fills the page and
 * title lists, inflates and wires the action bar layout, then installs it on the toolbar; the
 * pager adapter is attached later in a posted Runnable. State is read from static fields on
 * BaseApp and MainActivity: login status, user info, socket counters, the cached head image and
 * the shared action popup. String events handled in onEventMainThread refresh badges and the
 * avatar or move the pager, and page changes are broadcast back over EventBus as "pagerLeft" or
 * "pagerOther".
 */
package com.lanrivex.qingyi.fragment.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.a.f;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.ChoosePostTypeActivity;
import com.lanrivex.qingyi.activity.editPage.company.CreateCompanyActivity;
import com.lanrivex.qingyi.activity.editPage.question.QuestionNoteActivity;
import com.lanrivex.qingyi.activity.editPage.question.WriteQuestionActivity;
import com.lanrivex.qingyi.activity.message.MessageActivity;
import com.lanrivex.qingyi.activity.search.SearchActivity;
import com.lanrivex.qingyi.b.b;
import com.lanrivex.qingyi.c.e;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.utils.c.d;
import com.lanrivex.qingyi.utils.c.h;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FirstFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its value matches the "headImageHasLoad" case literal in onEventMainThread, so the constant
     * and that literal must change together.
     */
    public static final String HEAD_IMAGE_LOADED="headImageHasLoad";
    public static final String GOTO_FIRST_ITEM="gotoFirstItem";

    /**
     * Type codes for the three FirstCommonFragment pages. initData inserts FirstQaFragment after
     * index 1, so the pager order is type 0, type 2, QA, type 3, which must line up with the four
     * titles added there.
     */
    private static int [] type={0,2,3};
    private List<Fragment> mFragments;
    private List<String> mTitle;
    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPager;

    private View mAbLayout;
    private CircleImageView mAbLogo;
    private TextView mAbFansNum, mMsgNumTv;
    /**
     * Time of the last tap on the action bar root, used for double-tap detection; 0 means no first
     * tap is pending.
     */
    private long mTabLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setActionBar, because setActionBar hands mAbLayout, which
        // initView creates, to setCustomView.
        View view=inflater.inflate(R.layout.fragment_first_page, container, false);
        initData();
        initView(view);
        setActionBar(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getChildFragmentManager().e();
    }

    private void initData(){

        mFragments=new ArrayList<>();
        // Trace: i=0 adds type 0; i=1 adds type 2 and then the QA page; i=2 adds type 3, giving
        // four fragments for four titles.
        for (int i=0;i<3;i++){
            mFragments.add(FirstCommonFragment.getInstances(type[i]));
            if(i==1){
                mFragments.add(new FirstQaFragment());
            }
        }
        mTitle =new ArrayList<>();
        mTitle.add(BaseApp.mContext.getString(R.string.title_all));
        mTitle.add(BaseApp.mContext.getString(R.string.title_travels));
        mTitle.add(BaseApp.mContext.getString(R.string.title_question));
        mTitle.add(BaseApp.mContext.getString(R.string.title_strategy));
    }

    public void initView(final View view){
        mViewPager=(ViewPager)view.findViewById(R.id.firstPage_viewPager);

        // init action bar
        mAbLayout = LayoutInflater.from(getActivity()).inflate( R.layout.main_actionbar_layout, null);
        mAbLogo = (CircleImageView) mAbLayout.findViewById( R.id.main_ab_userLogo);
        mAbFansNum = (TextView) mAbLayout.findViewById(R.id.main_ab_fans_num);
        mMsgNumTv = (TextView) mAbLayout.findViewById(R.id.main_ab_msg_num);
        mAbLayout.findViewById(R.id.main_ab_search_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_msg_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_action_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_rootView).setOnClickListener(this);
        // The avatar is set only when logged in with user info loaded: the bitmap cached on
        // MainActivity is used if present, otherwise the image is loaded from the user's URL and
        // MainActivity.getUserImage() is called; the "headImageHasLoad" event later applies the
        // cached bitmap.
        if( BaseApp.status && BaseApp.mUserInfo != null) {
            if( MainActivity.headImage != null) {
                mAbLogo.setImageBitmap(MainActivity.headImage);
            } else {
                ImageLoader.getInstance().displayImage(
                        BaseApp.mUserInfo.getData().getImgSrc(),
                        mAbLogo, BaseApp.mUserHeadOptions);
                MainActivity.getUserImage();
            }
        }
        mViewPager.addOnPageChangeListener(new e() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is reported as "pagerLeft" and every other page as "pagerOther"; the
                // "firstTab" event below repeats the same rule for the current page.
                if (position==0){
                    EventBus.getDefault().post("pagerLeft");
                }else {
                    EventBus.getDefault().post("pagerOther");
                }
            }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so the initial page 0
        // is announced here by hand.
        EventBus.getDefault().post("pagerLeft");
        setFansNum();
        setMsgNum( mMsgNumTv);

        // Adapter and tab strip setup are deferred until the pager has been posted to its message
        // queue. The offscreen limit equals the page count, 4, so no page is destroyed when
        // swiping, and setViewPager runs only after the adapter is set. The gap view is shown once
        // the tabs exist.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                f adapter=new f(getChildFragmentManager(),mFragments, mTitle);
                mViewPager.setOffscreenPageLimit(mFragments.size());
                mViewPager.setAdapter(adapter);

                mIndicator=(PagerSlidingTabStrip)view.findViewById(R.id.firstPage_tab);
                mIndicator.setViewPager(mViewPager);
                mIndicator.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.myGreen));

                view.findViewById(R.id.firstPage_gap).setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Assumes the host activity is an AppCompatActivity; the home and up affordances are hidden so
     * only the custom layout fills the bar.
     */
    private void setActionBar( View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }
    }




    /**
     * Messages and the action menu need BaseApp.status to be true; otherwise h.a().a is called
     * with the activity. Search is open to everyone.
     */
    @Override
    public void onClick(View view) {
        switch ( view.getId()) {
            case R.id.main_ab_msg_layout:
                if ( BaseApp.status) {
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity( intent);
                } else {
                    h.a().a( getActivity());
                }
                break;
            case R.id.main_ab_action_layout:
                if ( BaseApp.status) {
                    showActionMenu( view, getActivity());
                } else {
                    h.a().a( getActivity());
                }
                break;
            case R.id.main_ab_search_layout:
                Intent search = new Intent( getActivity(), SearchActivity.class);
                startActivity( search);
                break;
            case R.id.main_ab_rootView:
                // Two root taps under 500 ms apart post "gotoTop". Taps at 1000 and 1300 ms give
                // 300, so the event fires and the time resets to 0, making a third tap start a new
                // pair. Taps at 1000 and 1700 ms give 700, so 1700 is stored as a new first tap.
                long current = System.currentTimeMillis();
                if ( current - mTabLastClickTime < 500) {
                    mTabLastClickTime = 0;
                    EventBus.getDefault().post("gotoTop");
                } else {
                    mTabLastClickTime = current;
                }
                break;

            default:
                break;
        }
    }

    /**
     * The popup is built once and kept in MainActivity.mAbActionMenuPw, then reused on later
     * calls. Its item listeners keep the Activity passed on the first call. A null anchor or
     * context returns without showing anything.
     */
    public static void showActionMenu( View at, final Activity context) {
        if ( context == null || at == null) {
            return;
        }
        if ( MainActivity.mAbActionMenuPw == null) {
            MainActivity.mAbActionMenuPw = new PopupWindow( context);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.main_action_menu_layout, null);
            view.findViewById(R.id.main_action_menu_post).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Each item closes the menu first, then checks the matching permission
                            // flag on the user info; if it is set, the editor opens with a fade
                            // transition, otherwise a fixed message is passed to k.a().a and
                            // b.a(false) is called.
                            MainActivity.mAbActionMenuPw.dismiss();
                            if ( BaseApp.mUserInfo.getData().isPost_auth()) {
                                Intent postIntent = new Intent( context, ChoosePostTypeActivity.class);
                                context.startActivity( postIntent);
                                context.overridePendingTransition(
                                        android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            } else {
                                k.a().a( "您的该项权限已被暂时停止，请等待解禁。");
                                b.a( false);
                            }
                        }
                    });
            view.findViewById(R.id.main_action_menu_company).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            MainActivity.mAbActionMenuPw.dismiss();
                            if ( BaseApp.mUserInfo.getData().isCompany_auth()) {
                                Intent postIntent = new Intent( context,
                                        CreateCompanyActivity.class);
                                context.startActivity( postIntent);
                                context.overridePendingTransition(
                                        android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            } else {
                                k.a().a( "您的该项权限已被暂时停止，请等待解禁。");
                                b.a( false);
                            }
                        }
                    });
            view.findViewById(R.id.main_action_menu_question)
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            MainActivity.mAbActionMenuPw.dismiss();
                            if ( BaseApp.mUserInfo.getData().isQuestion_auth()) {
                                // When the "noQuestionNote" preference is true the note screen is
                                // skipped and WriteQuestionActivity opens directly; the default
                                // false shows QuestionNoteActivity.
                                if ( BaseApp.mStateSp.getBoolean( "noQuestionNote", false)) {
                                    Intent question = new Intent(
                                            context,
                                            WriteQuestionActivity.class);
                                    context.startActivity( question);
                                }else{
                                    Intent question = new Intent(
                                            context,
                                            QuestionNoteActivity.class);
                                    context.startActivity( question);
                                }
                                context.overridePendingTransition(
                                        android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            } else {
                                k.a().a( "您的该项权限已被暂时停止，请等待解禁。");
                                b.a( false);
                            }
                        }
                    });

            MainActivity.mAbActionMenuPw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            MainActivity.mAbActionMenuPw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable and focusable lets a tap
            // outside the popup dismiss it.
            MainActivity.mAbActionMenuPw.setBackgroundDrawable( context.getResources().getDrawable( R.color.transparent));
            MainActivity.mAbActionMenuPw.setContentView(view);
            MainActivity.mAbActionMenuPw.setOutsideTouchable(true);
            MainActivity.mAbActionMenuPw.setFocusable(true);
        }
        // Runs on every call, whether the popup was just built or reused, anchoring it below the
        // tapped view.
        MainActivity.mAbActionMenuPw.showAsDropDown( at, 0, d.a( at.getContext(), -5.0F));
    }

    @Override
    public void onEventMainThread( String event) {
        // Any exception thrown by a case is printed and swallowed, so a bad event never propagates
        // out of the handler.
        try {
            switch (event) {
                case "headImageHasLoad":
                    mAbLogo.setImageBitmap(MainActivity.headImage);
                    break;
                case "haveMessage":
                    setFansNum();
                    setMsgNum(mMsgNumTv);
                    break;
                // Three events share the same full refresh of avatar and badges.
                case "refreshUserInfo":
                case "refresh":
                case "webRecover":
                    refresh();
                    break;
                case "clearFansNum":
                    mAbFansNum.setVisibility(View.GONE);
                    break;
                case "readMessage":
                case "noMessage":
                    setMsgNum(mMsgNumTv);
                    break;
                // Re-announces whether the current page is the first one, using the same rule as
                // the page change listener.
                case "firstTab":
                    if (mViewPager != null) {
                        if ( mViewPager.getCurrentItem() == 0) {
                            EventBus.getDefault().post("pagerLeft");
                        } else {
                            EventBus.getDefault().post("pagerOther");
                        }
                    }
                    break;
                case GOTO_FIRST_ITEM:
                    mViewPager.setCurrentItem(0);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Nothing changes when the socket message is missing or the fans count is 0, so the badge
     * keeps its previous visibility. Counts above 100 show "...": 100 shows "100", 101 shows
     * "...".
     */
    private void setFansNum() {
        if ( BaseApp.mSocketMsg != null) {
            if ( BaseApp.mSocketMsg.getFans_num() != 0) {
                mAbFansNum.setVisibility(View.VISIBLE);
                if ( BaseApp.mSocketMsg.getFans_num() > 100) {
                    mAbFansNum.setText( "...");
                } else {
                    mAbFansNum.setText( BaseApp.mSocketMsg.getFans_num() + "");
                }
            }
        }
    }

    /**
     * Requires BaseApp.mSocketMsg to be non-null, since it is dereferenced unchecked. The badge
     * total is the sum of eight counters; 0 hides the badge with INVISIBLE, which keeps its layout
     * space, and any other total makes it visible and passes the total to b.b.
     */
    public static void setMsgNum( TextView tv) {
        int tag = BaseApp.mSocketMsg.getAtMe_cmt_num()
                + BaseApp.mSocketMsg.getComment_num()
                + BaseApp.mSocketMsg.getAtMe_num()
                + BaseApp.mSocketMsg.getInbox_num()
                + BaseApp.mSocketMsg.getProduct_cmt_num()
                + BaseApp.mSocketMsg.getInvite_num()
                + BaseApp.mSocketMsg.getAnswer_num()
                + BaseApp.mSocketMsg.getPraise_num();
        if ( tag == 0) {
            tv.setVisibility( View.INVISIBLE);
        } else {
            tv.setVisibility( View.VISIBLE);
            com.lanrivex.qingyi.utils.other.b.b( tv, tag);
        }
    }

    /**
     * Logged in repeats initView's avatar logic and leaves the badges as they are; logged out
     * resets the avatar to the default image, removes the fans badge with GONE and hides the
     * message badge with INVISIBLE.
     */
    private void refresh(){
        if ( BaseApp.status) {
            if( BaseApp.mUserInfo != null) {
                if( MainActivity.headImage != null) {
                    mAbLogo.setImageBitmap(MainActivity.headImage);
                } else {
                    ImageLoader.getInstance().displayImage(
                            BaseApp.mUserInfo.getData().getImgSrc(),
                            mAbLogo , BaseApp.mUserHeadOptions);
                    MainActivity.getUserImage();
                }
            }
        } else {
            mAbLogo.setImageResource( R.mipmap.default_leftbar_188);
            mAbFansNum.setVisibility( View.GONE);
            mMsgNumTv.setVisibility( View.INVISIBLE);
        }
    }
}
