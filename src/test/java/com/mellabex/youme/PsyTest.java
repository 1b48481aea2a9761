package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.PsyTestDetail;
import com.mellabex.youme.activity.PsyTestResult;
import com.mellabex.youme.activity.PsyTesting;
import com.mellabex.youme.activity.SharePsyToYouMeAct;
import com.mellabex.youme.beans.LoginBackBean;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Psychology tests: list by type, take a paper, see the band, see it again from the list; share it. */
public class PsyTest extends AppTest {

    @Test
    public void takeTestThenSeeItAgain() throws Exception {
        LoginBackBean me = MoodTest.login("13800000003");
        MainActivity main = MoodTest.mainOnFunctionTab(me).get();
        main.findViewById(R.id.psychology_linear).performClick();
        ActivityController<PsyTesting> listCtl = Robolectric.buildActivity(PsyTesting.class,
                shadowOf(main).getNextStartedActivity()).setup();
        PsyTesting list = listCtl.get();
        ListView papers = (ListView) list.findViewById(R.id.test_list_view);
        waitFor(() -> papers.getChildCount() == 2);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tab_page_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();  // 性格测试
        waitFor(() -> papers.getChildCount() == 3);
        click(papers, 1);  // 你的压力有多大

        PsyTestDetail detail = next(list, PsyTestDetail.class);
        ListView questions = (ListView) detail.findViewById(R.id.answer_list_view);
        waitFor(() -> questions.getCount() == 5);
        for (int q = 0; q < 3; q++) {  // A (3) + B (2) + C (1) = 6: 压力适中
            questions.setSelection(q + 1);
            shadowOf(questions).populateItems();
            assertEquals(View.GONE, detail.findViewById(R.id.sublayout).getVisibility());
            View row = questions.getChildAt(q + 1 - questions.getFirstVisiblePosition());
            ((RadioGroup) row.findViewById(R.id.option_layout)).getChildAt(q).performClick();
        }
        waitFor(() -> detail.findViewById(R.id.sublayout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.submit_button).performClick();
        PsyTestResult result = next(detail, PsyTestResult.class);
        assertTrue(texts(result).contains("压力适中"));
        String rec = callAs(me.getUid(), "GET", "/api/survey/paper/result/202").toString();
        assertTrue(rec, rec.contains("\"total_score\":6.0") && rec.contains("\"result_id\":\"2022\""));

        // Shared: to a WeChat chat, to Moments (the band's page), into the app.
        WXAPIFactory.SENT.clear();
        share(result, R.id.share_to_wx);
        share(result, R.id.share_to_wx_friends);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(0)).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        try (InputStream in = new URL(((WXWebpageObject) moments.message.mediaObject).webpageUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("压力适中"));
        }
        share(result, R.id.share_to_you_me);
        assertEquals(SharePsyToYouMeAct.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // Back on the list the paper is greyed; opening it shows the stored result again.
        listCtl.pause().stop().restart().resume();
        waitFor(() -> ((TextView) papers.getChildAt(1).findViewById(R.id.subject)).getCurrentTextColor()
                == list.getResources().getColor(R.color.pj_gray_text_c));
        click(papers, 1);
        PsyTestResult again = next(list, PsyTestResult.class);
        waitFor(() -> texts(again).contains("压力适中"));
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static void share(PsyTestResult result, int row) {
        result.findViewById(R.id.share).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(row).performClick();
    }
}
