package com.zalvidor.shentu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.ScreenUtil;
import com.selreria.base.util.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout inflates by name with the views its code looks up, of the classes the code casts
 * them to; the pictures the code decodes or animates have the kind it expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LayoutResourcesTest {
    private static final String TOP5 = " RLMainTop RLMainTopRl RLCenterTop RLCenterBottom RLIndicators RLMainCenter RLMainCenter1"
            + " RLMainRight RLRightTop RLDragonEye RLRightCenter RLRightBottom RLEditionTop RLEditionBottom RLEditionCenter"
            + " RLEditionInfo RLMainBottom RLVersion RLContact RLContactUs1 RLContactUs2 RLContactUs3:RelativeLayout"
            + " Btn1 Btn2 Btn3 Btn4 Btn5 BtnContact BtnBack BtnServerGroup BtnServer BtnLoginList BtnStartGame BtnCloseEdition:Button"
            + " TvServerGroup TvServer TvContent TvAppVersion TvSoVersion QQContent QQDesc WXContent WXDesc WebContent WebDesc"
            + " TvContactPhone TvContactDesc TvUserProtocol TvPrivate:TextView IvTitle IvDragonEyeAnim IvAnimStartGame"
            + " IvEditionTitle:ImageView RLInnerIndicators:LinearLayout VpServerGroupList:android.support.v4.view.ViewPager"
            + " CbUserProtocol:CheckBox";

    /** layout name, then the ids it must hold; a class name ends each run of ids of that class. */
    private static final String[][] LAYOUTS = {
            {"st_activity_main", "FmServerList:FrameLayout"},
            {"st_fragment_single_server_list", "BtnStartGame BtnContact:Button TvTipSelectAgent TvVersionCode TvSoVersion:TextView"
                    + " RLInnerLeft RLInnerCenter RlInnerRight:RelativeLayout LvLeft LvCenter LvRight:ListView"
                    + " IvLoginListScrollBar IvServerGroupListScrollBar IvServerListScrollBar:ImageView CbUserProtocol:CheckBox"},
            {"st_fragment_single_server_list2", "RLSelectServer LayoutNotice:RelativeLayout BtnNotice BtnCloseNotice BtnContactUs"
                    + " BtnStartGame:Button LvServerGroup:ListView GvBottom GvTop:GridView TvAppVersion TvSoVersion TextNotice:TextView"
                    + " IvServerGroupListScrollBar IvServerListScrollBar:ImageView CbUserProtocol:CheckBox"},
            {"st_fragment_single_server_list3", "RLMain RL RR RLC RC:RelativeLayout IvTitleBg imageTip0 imageTip1 imageTip2 imageTip3"
                    + " IvServerGroupListScrollBar IvServerListScrollBar:ImageView LvLeftBottom:ListView GvServer:GridView"
                    + " BtnStartGame Btn0 Btn1 Btn2 Btn3 Btn4 BtnRecentLogin:Button textContent textTitle TvAppVersion TvSoVersion:TextView"
                    + " TvNotice:com.zalvidor.shentu.ui.widget.MarqueeTextView CbUserProtocol:CheckBox"},
            {"st_fragment_single_server_list5", TOP5.trim()},
            {"st_fragment_multi_server_list", "BtnBack BtnStartGame BtnContact:Button InnerLeftRelative InnerCenterRelative:RelativeLayout"
                    + " ListViewLeft ListViewCenter:ListView LabelUserProtocol3:TextView CheckBoxUserProtocol3:CheckBox"},
            {"st_fragment_agent_list", "InnerLeftRelative InnerCenterRelative InnerRightRelative:RelativeLayout ListViewRight"
                    + " ListViewCenter:ListView ExpandableListViewServer:ExpandableListView LabelAppVersion LabelSoVersion:TextView"},
            {"st_pager", "GvServerGroup:GridView"},
            {"st_protocol_and_private", "TvUserProtocol TvPrivate:TextView CbUserProtocol:CheckBox"},
            {"st_dialog_progress", "TextExplain:TextView"},
            {"st_dialog_custom_alert", "RlMain RlTop:RelativeLayout TvContent:TextView BtnOk BtnCancel:Button"},
            {"st_dialog_download", "RlMain RlCenter:RelativeLayout TvTitle1 TvTitle2 TvTitle3 TvTitle4 TvProcess1 TvProcess2:TextView"
                    + " IvProgressBar1 IvProgressBar2 IvGlow1 IvGlow2 IvProcessBg1 IvProcessBg2:ImageView"},
            {"st_dialog_download_apk", "RlMain RlCenter:RelativeLayout TvTitle1 TvTitle2 TvProcess:TextView"
                    + " IvProgressBar IvGlow IvProcessBg:ImageView"},
            {"st_dialog_userprotocol", "TextUserAgreement TvProtocolTitle:TextView BtnAcceptUserProtocol BtnCloseProtocol:Button"},
            {"st_dialog_service_center", "TextQQ TextWechat TextWebsite:TextView BtnCloseContactUs BtnAddQQ BtnCopyWebsite BtnCopyWx:Button"},
            {"listview_left", "TextTitle:TextView ImageBg:ImageView"},
            {"listview_center", "TextTitle:TextView ImageBg:ImageView"},
            {"listview_center2", "TextTitle:TextView ImageBg:ImageView"},
            {"listview_center3", "TextTitle:TextView ImageBg ImageIsNew ImageStatus ImageIsRecommand:ImageView"},
            {"listview_agent", "TextTitle TextTime TextDesc:TextView RelativeParent:RelativeLayout ImageStar:Button ImageHot:ImageView"},
            {"expandablelistview_parent", "TextParent:TextView ImageIndicator:ImageView"},
            {"expandablelistview_child", "TextChild:TextView ImageBgChild:ImageView"},
            {"st_list_view_server_list", "TextTitle:TextView IVBg:ImageView"},
            {"st_listview_servergroup", "TextTitle:TextView ImageBg:ImageView"},
            {"st_grid_view_adapter_style3", "TextTitle:TextView ImageBg:ImageView"},
    };

    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtil.init(activity);
        for (String[] row : LAYOUTS) {
            int layoutId = UIUtil.getLayoutId(activity, row[0]);
            assertTrue(row[0], layoutId != 0);
            LinearLayout parent = new LinearLayout(activity);
            View root = LayoutInflater.from(activity).inflate(layoutId, parent, row[0].equals("st_protocol_and_private"));
            String[] words = row[1].split(" ");
            int from = 0;
            for (int i = 0; i < words.length; i++) {
                int colon = words[i].indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = words[i].substring(colon + 1);
                Class<?> cls = Class.forName(name.contains(".") ? name : "android.widget." + name);
                words[i] = words[i].substring(0, colon);
                for (int j = from; j <= i; j++) {
                    View view = root.findViewById(UIUtil.getViewId(activity, words[j]));
                    assertNotNull(row[0] + "/" + words[j], view);
                    assertTrue(row[0] + "/" + words[j] + " is " + view.getClass(), cls.isInstance(view));
                }
                from = i + 1;
            }
        }
    }

    @Test
    public void picturesHaveTheKindsTheCodeNeeds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : ("image01 image02 image03 image04 image05 image31 image32 image42 image44 image55"
                + " launcher_1851400078 launcher_1851400094 launcher_1851400096").split(" ")) {
            assertNotNull(name, BitmapFactory.decodeStream(activity.getResources().openRawResource(UIUtil.getDrawableId(activity, name))));
        }
        for (String name : "st_animation_hot st_animation_new st_animation_start_game st_animation_dragon_eye".split(" ")) {
            assertTrue(name, activity.getDrawable(UIUtil.getDrawableId(activity, name)) instanceof AnimationDrawable);
        }
        View dialog = LayoutInflater.from(activity).inflate(UIUtil.getLayoutId(activity, "st_dialog_download"), null);
        for (String name : "IvProgressBar1 IvProgressBar2 IvProcessBg1 IvProcessBg2".split(" ")) {
            assertTrue(name, ((ImageView) dialog.findViewById(UIUtil.getViewId(activity, name))).getDrawable() instanceof ClipDrawable);
        }
    }

    @Test
    public void sizesFollowThe1280x720DesignOnAScreenOfAnotherSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtil.sRealPixelWidth = 1920;
        ScreenUtil.sRealPixelHeight = 1080;
        RelativeLayout layout = new RelativeLayout(activity);
        Button button = new Button(activity);
        layout.addView(button, new RelativeLayout.LayoutParams(10, 10));
        UIUtil.setVisibleSize(button, 588.0, 364.0);
        assertEquals(882, button.getLayoutParams().width);
        assertEquals(546, button.getLayoutParams().height);
        UIUtil.setButtonTextSize(button, 24);
        assertEquals(36f, button.getTextSize(), 0.01f);
        UIViewAutoSize.autoSize(activity, UIUtil.getDrawableId(activity, "st_image_128"), button);
        assertEquals(406, button.getLayoutParams().width);
        assertEquals(129, button.getLayoutParams().height);

        ScreenUtil.sRealPixelWidth = 0;
        TextView unmeasured = new TextView(activity);
        unmeasured.setLayoutParams(new RelativeLayout.LayoutParams(10, 10));
        UIUtil.setVisibleWidth(unmeasured, 500.0);
        assertEquals(10, unmeasured.getLayoutParams().width);
        ScreenUtil.init(activity);
    }
}
