/*
 * Exercises the psychology test screens: the list by type, answering a paper, the scored result,
 * sharing it and opening it again. It also covers edge cases in papers and in reloading the types.
 * The server's paper types are read by reflection as its live JsonArray, so a test can change what
 * the server returns. @Before deep-copies that array, and @After empties it and adds the copy
 * back, so one test's changes never reach the next. Users come from MoodTest.login, and the click
 * and share helpers drive list items and the result's share menu.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.PsyTestDetail;
import com.mellabex.youme.activity.PsyTestResult;
import com.mellabex.youme.activity.PsyTesting;
import com.mellabex.youme.activity.SharePsyToYouMeAct;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.PLSurveyPaper;
import com.mellabex.youme.beans.PLSurveyRecord;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Psychology tests: list by type, take a paper, see the band, see it again from the list; share it; odd papers and reloads. */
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
        // The first type holds two papers; the list loads asynchronously, so its child count is
        // polled.
        waitFor(() -> papers.getChildCount() == 2);
        // The indicator's first child holds the tab views, so child 1 is the second type's tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tab_page_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();  // 性格测试
        waitFor(() -> papers.getChildCount() == 3);
        click(papers, 1);  // 你的压力有多大

        PsyTestDetail detail = next(list, PsyTestDetail.class);
        ListView questions = (ListView) detail.findViewById(R.id.answer_list_view);
        // Five rows for three questions: row 0 comes before the questions, so question q sits at
        // position q + 1, and one more row follows them.
        waitFor(() -> questions.getCount() == 5);
        // Question q is answered with option index q, so A, B and C in turn.
        for (int q = 0; q < 3; q++) {  // A (3) + B (2) + C (1) = 6: 压力适中
            questions.setSelection(q + 1);
            // populateItems lays the list out again after setSelection, so the selected row exists
            // as a child.
            shadowOf(questions).populateItems();
            // The submit area stays hidden while any question is unanswered.
            assertEquals(View.GONE, detail.findViewById(R.id.sublayout).getVisibility());
            // Children are numbered from the first visible row, so subtracting
            // getFirstVisiblePosition gives the on-screen child for a position.
            View row = questions.getChildAt(q + 1 - questions.getFirstVisiblePosition());
            ((RadioGroup) row.findViewById(R.id.option_layout)).getChildAt(q).performClick();
        }
        waitFor(() -> detail.findViewById(R.id.sublayout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.submit_button).performClick();
        PsyTestResult result = next(detail, PsyTestResult.class);
        assertTrue(texts(result).contains("压力适中"));
        String rec = callAs(me.getUid(), "GET", "/api/survey/paper/result/202").toString();
        // The stored record holds total 6.0 and result_id 2022, the band that score fell into.
        assertTrue(rec, rec.contains("\"total_score\":6.0") && rec.contains("\"result_id\":\"2022\""));

        // Shared: to a WeChat chat, to Moments (the band's page), into the app.
        WXAPIFactory.SENT.clear();
        share(result, R.id.share_to_wx);
        share(result, R.id.share_to_wx_friends);
        // SENT keeps the requests in order: the chat share first, the Moments share second.
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(0)).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        // The Moments share's page URL is fetched, and its body must name the band.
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
        // Opening a paper already taken goes straight to the result screen.
        PsyTestResult again = next(list, PsyTestResult.class);
        waitFor(() -> texts(again).contains("压力适中"));
    }

    @Test
    public void paperOutsideItsBandsWithQuestionsOfOtherSizes() throws Exception {
        MoodTest.login("13800000003");
        JsonArray questions = new JsonArray();  // 6 questions of 2 options, then 6 of 4; each A scores 1
        // Question q has 2 options while q < 6 and 4 after; option o gets the letter A + o and
        // score o + 1, so A always scores 1.
        for (int q = 0; q < 12; q++) {
            JsonArray options = new JsonArray();
            for (int o = 0; o < (q < 6 ? 2 : 4); o++)
                options.add(JsonParser.parseString("{no:'" + (char) ('A' + o) + "',score:" + (o + 1) + ",content:'选" + o + "'}"));
            JsonObject question = JsonParser.parseString("{question:'题" + q + "'}").getAsJsonObject();
            question.add("options", options);
            questions.add(question);
        }
        // The only band runs from 13 to 48, and answering A on all twelve questions gives 12,
        // below it.
        JsonObject paper = JsonParser.parseString("{id:'901',name:'新测试',results:[{id:'9011',name:'高分',content:'',"
                + "score_lower:13,score_upper:48}]}").getAsJsonObject();
        paper.add("questions", questions);
        JsonObject type = JsonParser.parseString("{id:'9',type_name:'其他',papers:[]}").getAsJsonObject();
        type.getAsJsonArray("papers").add(paper);
        // The new type goes straight into the server's live array; @After removes it.
        paperTypes().add(type);

        PsyTestDetail detail = Robolectric.buildActivity(PsyTestDetail.class, new Intent().putExtra("pls",
                new Gson().fromJson("{id:'901',name:'新测试'}", PLSurveyPaper.class))).setup().get();
        ListView rows = (ListView) detail.findViewById(R.id.answer_list_view);
        // 14 rows: the twelve questions plus the same two extra rows that make three questions
        // show as 5.
        waitFor(() -> rows.getCount() == 14);
        for (int q = 0; q < 12; q++) {  // every row, new or recycled, shows its own options
            rows.setSelection(q + 1);
            // Idling 100 ms lets the list finish laying out the selected row before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // laid out on the screen, a few rows at a time
            RadioGroup options = (RadioGroup) rows.getChildAt(q + 1 - rows.getFirstVisiblePosition()).findViewById(R.id.option_layout);
            // A recycled row that kept its earlier option count would fail here when a 2-option
            // question follows 4-option ones, or the reverse.
            assertEquals(q < 6 ? 2 : 4, options.getChildCount());
            options.getChildAt(0).performClick();
        }
        detail.findViewById(R.id.submit_button).performClick();  // 12 points: in no band
        // With no matching band, a server-error toast shows and no result screen is started.
        assertEquals("服务器响应错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void storedScoreInNoBandIsNotSharedToMoments() throws Exception {
        MoodTest.login("13800000003");
        // Opened as a result from the network with a stored total of 10, a score this test expects
        // no band of paper 202 to cover.
        Intent open = new Intent().putExtra("pls", new Gson().fromJson("{id:'202',name:'你的压力有多大'}", PLSurveyPaper.class))
                .putExtra(PsyTestResult.RESULT_SOURCE, PsyTestResult.NETWORK_SOURCE)
                .putExtra("test_result", new Gson().fromJson("{paper_id:'202',total_score:10}", PLSurveyRecord.class));
        PsyTestResult result = Robolectric.buildActivity(PsyTestResult.class, open).setup().get();
        waitFor(() -> texts(result).contains("你的压力有多大"));  // the bands have come
        WXAPIFactory.SENT.clear();
        share(result, R.id.share_to_wx_friends);
        // Nothing recorded: the Moments share sends nothing when the score has no band.
        assertTrue(WXAPIFactory.SENT.isEmpty());
    }

    @Test
    public void reloadWithFewerTypesOrNone() throws Exception {
        MoodTest.login("13800000003");
        ActivityController<PsyTesting> ctl = Robolectric.buildActivity(PsyTesting.class).setup();
        ListView papers = (ListView) ctl.get().findViewById(R.id.test_list_view);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ctl.get().findViewById(R.id.tab_page_indicator)).getChildAt(0);
        waitFor(() -> papers.getCount() == 2);
        tabs.getChildAt(1).performClick();  // 性格测试
        waitFor(() -> papers.getCount() == 3);
        // Removing index 1 drops the type whose tab was selected, so the reload must fall back to
        // the remaining type.
        paperTypes().remove(1);  // the server keeps 情感测试 only
        ctl.pause().stop().restart().resume();
        // One tab, and the remaining type's two papers rather than the three shown before.
        waitFor(() -> tabs.getChildCount() == 1 && papers.getCount() == 2);
        paperTypes().remove(0);  // then none
        ctl.pause().stop().restart().resume();
        // With no types left, both the tabs and the list are empty.
        waitFor(() -> tabs.getChildCount() == 0 && papers.getCount() == 0);
    }

    /** The stand-in server's paper types (papers.json); a test may change them, they are restored after it. */
    static JsonArray paperTypes() throws Exception {
        // The private field holds the server's own array, so edits made through the returned
        // object change what the server replies.
        Field f = StubServer.class.getDeclaredField("paperTypes");
        f.setAccessible(true);
        return (JsonArray) f.get(server);
    }

    private JsonArray savedTypes;

    @Before
    public void saveTypes() throws Exception {
        // deepCopy keeps later edits to the live array out of the saved copy.
        savedTypes = paperTypes().deepCopy();
    }

    @After
    public void restoreTypes() throws Exception {
        JsonArray types = paperTypes();
        while (types.size() > 0) types.remove(0);
        types.addAll(savedTypes);
    }

    static void click(ListView list, int position) {
        // Clicks position with the id set equal to position; the position must be on screen, or
        // getChildAt returns null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static void share(PsyTestResult result, int row) {
        result.findViewById(R.id.share).performClick();
        // The share menu is the latest dialog shown; row is the id of the target inside it.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(row).performClick();
    }
}
