/*
 * Drives the exit-and-entry application screens in Robolectric through helpers inherited from
 * AppTestBase. It checks what each screen shows and what it writes into the shared apply data held
 * by SmartTsApplication. The first test walks a logged-in user from the old main screen through
 * the information form, kind selection, passport, endorsement, Taiwan visa and delivery screens to
 * the preview and sending, then reads the record back from the history. The other tests seed
 * SmartTsApplication with saved JSON before starting a screen, then check restoring, leaving with
 * Back and switching kinds.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationEndorsementHKActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationGetWayActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationInformationActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationPassPortActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationPassPortHKActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationPassPortTWActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationPreviewActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationSelectTypeActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationTaiWanVisaActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.HistoricalRecordActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.HistoricalRecordContentActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.MainActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.MainOldActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ApplicationTest extends AppTestBase {

    /**
     * Reads a view's current text as a String; an id naming a view that is not a TextView throws
     * ClassCastException.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Fills the place dialog that the field opens, choosing the given district. */
    static Spinner choosePlace(Activity form, int field, int district) {
        // Clicking the field opens the place dialog, so lastDialog is read only after the click.
        click(form, field);
        AlertDialog dialog = lastDialog();
        Spinner districts = dialog.findViewById(R.id.district);
        // The district spinner fills later, so this waits for its three entries; callers set the
        // selection after this returns, and selecting earlier would act on an empty list.
        waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() == 3);
        return districts;
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order, each
     * followed by a '|'; a TextView is taken whole, and a view that is neither a TextView nor a
     * ViewGroup adds nothing. For example, a group holding text views 'a' and 'b' yields 'a|b|'.
     */
    static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Taps a row of the endorsement list, which opens a dialog, then taps an entry in that
     * dialog's list; the row index picks the slot and the member index picks the choice within it.
     */
    static void pickMember(Activity screen, int row, int member) {
        tapRow((ListView) screen.findViewById(R.id.endorsement), row);
        ListView members = lastDialog().findViewById(R.id.customer_listView);
        tapRow(members, member);
    }

    @Test
    public void fullApplicationIsPreviewedSentAndShownInTheHistory() throws Exception {
        // The new account's phone number is reused below as the form's telephone and as the mail
        // contact.
        String phone = newAccount("secret1");
        logIn(phone, "secret1", PersonalCenterActivity.class);
        MainOldActivity old = start(MainOldActivity.class);
        click(old, R.id.application);
        ApplicationInformationActivity form = next(old, ApplicationInformationActivity.class);
        // The nation spinner fills asynchronously, so nothing is typed or submitted until its
        // adapter exists.
        waitFor(() -> ((Spinner) form.findViewById(R.id.nation)).getAdapter() != null);
        // Submitting with nothing typed must stop at the first check, the name, and show its toast
        // instead of moving on.
        click(form, R.id.applicationInfomation);
        assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.userName, "王五");
        type(form, R.id.familyName, "WANG");
        type(form, R.id.firstName, "WU");
        // A ten-digit identity number is refused as malformed; the eighteen-character value typed
        // next, ending in X, is accepted.
        type(form, R.id.identityNumber, "1101051949");
        click(form, R.id.applicationInfomation);
        assertEquals("请填写正确的身份号码！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.identityNumber, "11010519491231002X");
        type(form, R.id.birthday, "1949-12-31");
        // Choosing position 2 and pressing sure writes province, city and district, joined with no
        // separator, into the birthplace field.
        Spinner districts = choosePlace(form, R.id.birthplace, 2);
        districts.setSelection(2);
        tap(lastDialog().findViewById(R.id.sure));
        assertEquals("河北省唐山市遵化市", text(form, R.id.birthplace));
        // Reopened, the dialog selects the saved place again.
        Spinner again = choosePlace(form, R.id.birthplace, 2);
        // The saved choice reaches the reopened spinner only after it loads, so this waits for
        // position 2 instead of asserting at once; Cancel leaves the field as it was.
        waitFor(() -> again.getSelectedItemPosition() == 2);
        tap(lastDialog().findViewById(R.id.cancel));
        // A place in another province comes back whole when its dialog is opened again.
        Spinner towns = choosePlace(form, R.id.residencePlace, 0);
        ((Spinner) lastDialog().findViewById(R.id.province)).setSelection(1);
        // Switching to the second province reloads the district spinner; waiting until it holds
        // that province's two districts, with the expected first entry, keeps setSelection(1) from
        // acting on the old list.
        waitFor(() -> towns.getAdapter().getCount() == 2 && "东城区".equals(String.valueOf(towns.getAdapter().getItem(0))));
        towns.setSelection(1);
        tap(lastDialog().findViewById(R.id.sure));
        assertEquals("北京市市辖区西城区", text(form, R.id.residencePlace));
        // The field is reopened with a plain click rather than choosePlace, because choosePlace
        // waits for three districts and this province has two; the restored district is awaited by
        // name instead.
        click(form, R.id.residencePlace);
        Spinner restored = lastDialog().findViewById(R.id.district);
        waitFor(() -> "西城区".equals(String.valueOf(restored.getSelectedItem())));
        // Confirming the restored dialog without changes must keep the same text.
        tap(lastDialog().findViewById(R.id.sure));
        assertEquals("北京市市辖区西城区", text(form, R.id.residencePlace));
        type(form, R.id.telephoneNumber, phone);
        type(form, R.id.emergencyPeople, "赵六");
        type(form, R.id.emergencyTelephone, "13800000000");
        click(form, R.id.applicationInfomation);

        ApplicationSelectTypeActivity kinds = next(form, ApplicationSelectTypeActivity.class);
        // Ticking all three kinds makes the next screen's selectType extra list the indices 0, 1
        // and 2, comma joined, as asserted below.
        click(kinds, R.id.common);
        click(kinds, R.id.hkAndMacao);
        click(kinds, R.id.taiWan);
        click(kinds, R.id.applicationSelectType);
        ApplicationPassPortActivity passport = next(kinds, ApplicationPassPortActivity.class);
        assertEquals("0,1,2", passport.getIntent().getStringExtra("selectType"));
        // Tapping the second passport row picks the option that the preview and the history later
        // show as the passport section's text.
        tapRow((ListView) passport.findViewById(R.id.passport), 1);
        click(passport, R.id.applicationPassPort);
        ApplicationPassPortHKActivity hk = next(passport, ApplicationPassPortHKActivity.class);
        click(hk, R.id.applicationPassPort);
        ApplicationEndorsementHKActivity endorsement = next(hk, ApplicationEndorsementHKActivity.class);
        // Each of the three endorsement rows gets the first entry of its dialog.
        pickMember(endorsement, 0, 0);
        pickMember(endorsement, 1, 0);
        pickMember(endorsement, 2, 0);
        click(endorsement, R.id.endorsementHK);
        ApplicationPassPortTWActivity tw = next(endorsement, ApplicationPassPortTWActivity.class);
        click(tw, R.id.applicationPassPort);
        ApplicationTaiWanVisaActivity visa = next(tw, ApplicationTaiWanVisaActivity.class);
        // Ticking the relatives box chooses the visit-family Taiwan visa that the preview and the
        // history list later.
        tap(visa.findViewById(R.id.taiwanvisa_relatives));
        click(visa, R.id.exitandentry_application_taiwanvisa_next);
        ApplicationGetWayActivity way = next(visa, ApplicationGetWayActivity.class);
        click(way, R.id.exitandentry_application_mail);
        // Mail delivery is chosen but no address is typed, so the first press must stop with the
        // address toast.
        click(way, R.id.getwayButton);
        assertEquals("请填写邮寄地址！", ShadowToast.getTextOfLatestToast());
        type(way, R.id.sendAddress, "示例路1号");
        type(way, R.id.sendPost, "063000");
        type(way, R.id.sendPerSon, "王五");
        type(way, R.id.sendPhone, phone);
        click(way, R.id.getwayButton);

        ApplicationPreviewActivity preview = next(way, ApplicationPreviewActivity.class);
        assertEquals("王五", text(preview, R.id.Name));
        assertEquals("河北省唐山市遵化市", text(preview, R.id.NationPosition));
        // The dynamic section is checked through its gathered text; the assert message is that
        // text, so a failure shows what was actually there.
        String sections = allText(preview.findViewById(R.id.dynamicValue));
        assertTrue(sections, sections.contains("补发") && sections.contains("探亲") && sections.contains("邮寄送达"));
        // Editing from the preview opens the information form refilled with the saved name; that
        // form is finished right away so that the test carries on from the preview.
        click(preview, R.id.infomationEdit);
        ApplicationInformationActivity edit = next(preview, ApplicationInformationActivity.class);
        waitFor(() -> text(edit, R.id.userName).equals("王五"));
        edit.finish();

        // Sending shows a success dialog; after OK the app moves to MainActivity and the shared
        // apply data is emptied, which the zero length checks.
        click(preview, R.id.send);
        waitFor(() -> "提交成功！".equals(dialogMessage()));
        pressOk();
        next(preview, MainActivity.class);
        assertEquals(0, SmartTsApplication.getApplyData().length());

        HistoricalRecordActivity history = start(HistoricalRecordActivity.class);
        ListView applies = history.findViewById(R.id.historicalrecordlist);
        // The history loads its list later, so the wait ends only when it holds exactly the one
        // application just sent.
        waitFor(() -> applies.getAdapter() != null && applies.getAdapter().getCount() == 1);
        tapRow(applies, 0);
        HistoricalRecordContentActivity content = next(history, HistoricalRecordContentActivity.class);
        waitFor(() -> text(content, R.id.historicalrecord_content_name).equals("王五"));
        assertEquals("补发", text(content, R.id.historicalrecord_content_pass));
        assertEquals("3个月一次\n3个月一次", text(content, R.id.historicalrecord_content_visaitemhk));
        assertEquals("探亲", text(content, R.id.historicalrecord_content_visataiwan));
        assertEquals("6个月一次", text(content, R.id.historicalrecord_content_visaitemtaiwan));
        assertEquals("示例路1号", text(content, R.id.historicalrecord_content_sendaddress));
    }

    @Test
    public void selectTypeRestoresTaiwanAndRoutesOnlyWhatIsSelected() throws Exception {
        // Saved Taiwan and common kinds are seeded before the screen starts, so it opens with
        // those two shown as '1' and Hong Kong and Macau left alone.
        SmartTsApplication.put("TaiwanKind", new JSONObject().put("KindTaiwan", true));
        SmartTsApplication.put("CommonKind", new JSONObject().put("Kind", true));
        ApplicationSelectTypeActivity kinds = start(ApplicationSelectTypeActivity.class);
        assertEquals("1", text(kinds, R.id.commonText));
        assertEquals("1", text(kinds, R.id.taiWanText));
        // Submitting straight away lists indices 0 and 2 and lands on the passport screen.
        click(kinds, R.id.applicationSelectType);
        assertEquals("0,2", next(kinds, ApplicationPassPortActivity.class).getIntent().getStringExtra("selectType"));
        // Unticking Taiwan and common and ticking Hong Kong and Macau leaves an empty slot before
        // the comma, giving ',1', and the next screen is the Hong Kong passport screen instead of
        // the passport screen.
        click(kinds, R.id.taiWan);
        click(kinds, R.id.common);
        click(kinds, R.id.hkAndMacao);
        click(kinds, R.id.applicationSelectType);
        assertEquals(",1", next(kinds, ApplicationPassPortHKActivity.class).getIntent().getStringExtra("selectType"));
    }

    @Test
    public void taiwanVisaAndEndorsementRestoreTheirChoices() throws Exception {
        // A Taiwan kind is seeded so that the Taiwan screens have a TaiwanKind object to write
        // their choices under.
        SmartTsApplication.put("TaiwanKind", new JSONObject().put("KindTaiwan", true));
        // A passport choice stays saved when its restored screen is left with Back.
        ApplicationPassPortTWActivity pass = start(ApplicationPassPortTWActivity.class);
        tapRow((ListView) pass.findViewById(R.id.passportTW), 1);
        click(pass, R.id.applicationPassPort);
        // The passport id saved by the first screen is kept; a second screen that restores it and
        // is left with Back must leave it unchanged.
        String passport = SmartTsApplication.getApplyData().getJSONObject("TaiwanKind").getString("PassTaiwan");
        start(ApplicationPassPortTWActivity.class).onBackPressed();
        assertEquals(passport, SmartTsApplication.getApplyData().getJSONObject("TaiwanKind").optString("PassTaiwan"));

        ApplicationTaiWanVisaActivity visa = start(ApplicationTaiWanVisaActivity.class);
        // The invited box is ticked and its spinner moved to the second item; relatives is then
        // ticked, which switches the choice, before invited is ticked again.
        tap(visa.findViewById(R.id.taiwanvisa_wasinvitedto));
        ((Spinner) visa.findViewById(R.id.exitandentry_application_taiwanvisa_wasInvitedSpinner)).setSelection(1);
        waitFor(() -> true);
        // Ticked again, the box takes the item its spinner still shows.
        tap(visa.findViewById(R.id.taiwanvisa_relatives));
        tap(visa.findViewById(R.id.taiwanvisa_wasinvitedto));
        click(visa, R.id.exitandentry_application_taiwanvisa_next);
        // The stored item is the id of the invited spinner's second entry, and its display value
        // is stored beside it.
        JSONObject saved = SmartTsApplication.getApplyData().getJSONObject("TaiwanKind").getJSONObject("VisTaiWan");
        assertEquals("bc8f4afc-5428-2dd0-ecf4-dbdffb6fe69c", saved.getString("VisaItemTaiwan"));
        assertEquals("多次有效", saved.getString("VisaItemTaiwanValue"));
        ApplicationTaiWanVisaActivity back = start(ApplicationTaiWanVisaActivity.class);
        // A new screen built from the saved data ticks the invited box again.
        assertTrue(((CheckBox) back.findViewById(R.id.taiwanvisa_wasinvitedto)).isChecked());
        assertTrue(saved.has("VisaTaiwan") && saved.has("VisaTaiwanValue"));

        // A restored team-travel visa keeps its item once every spinner has reported.
        SmartTsApplication.getApplyData().getJSONObject("TaiwanKind").put("VisTaiWan", new JSONObject()
                .put("VisaTaiwan", "972f430d-cd9b-137a-f2fc-9c11f82675b0").put("VisaTaiwanValue", "团队旅游")
                .put("VisaItemTaiwan", "4809ac79-45cf-c864-cc9a-3d4d9d5ff01c").put("VisaItemTaiwanValue", "多次有效"));
        // The seeded item sits at position 1 of the team-travel spinner, so Next is pressed only
        // once that position shows; the assert checks that the stored item id is still the seeded
        // one.
        ApplicationTaiWanVisaActivity team = start(ApplicationTaiWanVisaActivity.class);
        Spinner teamSpinner = team.findViewById(R.id.exitandentry_application_taiwanvisa_teamTravelSpinner);
        waitFor(() -> teamSpinner.getSelectedItemPosition() == 1);
        waitFor(() -> true);
        click(team, R.id.exitandentry_application_taiwanvisa_next);
        assertEquals("4809ac79-45cf-c864-cc9a-3d4d9d5ff01c", SmartTsApplication.getApplyData().getJSONObject("TaiwanKind")
                .getJSONObject("VisTaiWan").getString("VisaItemTaiwan"));

        // Seeds a Hong Kong team-travel visa and a Macau visa under Indentation; with selectType
        // ',1' the endorsement list then has three rows, the first carrying the seeded display
        // value.
        SmartTsApplication.put("Indentation", new JSONObject().put("VisaTypes", new JSONObject()
                .put("VisaHongKong", "aadbbb9c-ba76-dcbe-475e-9b1e34f3a385").put("VisaHongKongValue", "团队旅游")
                .put("VisaMacau", "a85bb664-2bb7-04d0-fd66-0d94934fe9ad")));
        ApplicationEndorsementHKActivity endorsement = start(ApplicationEndorsementHKActivity.class,
                new android.content.Intent().putExtra("selectType", ",1"));
        // Rows are maps; the first row's 'value' entry holds the restored visa's display text once
        // loading is done.
        waitFor(() -> ((ListView) endorsement.findViewById(R.id.endorsement)).getAdapter().getCount() == 3
                && "团队旅游".equals(((java.util.Map<?, ?>) ((ListView) endorsement.findViewById(R.id.endorsement)).getAdapter().getItem(0)).get("value")));
        // The third row takes the second entry of its dialog, which is saved as the Macau item id
        // checked below.
        pickMember(endorsement, 2, 1);
        click(endorsement, R.id.endorsementHK);
        // Later asserts keep using this Indentation object, so they pass only if the screens
        // update this same JSON object in place rather than replacing it.
        JSONObject indentation = SmartTsApplication.getApplyData().getJSONObject("Indentation");
        JSONObject macau = indentation.getJSONObject("MacauVisa");
        assertEquals("d7773784-2dff-8cd8-a177-11e0611ada17", macau.getString("VisaItemMacau"));

        // Left with Back, a restored screen keeps the saved choices.
        restoredEndorsement().onBackPressed();
        assertEquals("aadbbb9c-ba76-dcbe-475e-9b1e34f3a385", indentation.getJSONObject("VisaTypes").getString("VisaHongKong"));
        assertEquals("d7773784-2dff-8cd8-a177-11e0611ada17", indentation.getJSONObject("MacauVisa").getString("VisaItemMacau"));
        // Another kind drops the endorsements picked for the first one.
        ApplicationEndorsementHKActivity other = restoredEndorsement();
        pickMember(other, 0, 1);
        pickMember(other, 1, 0);
        click(other, R.id.endorsementHK);
        // The new picks write HKVisa and remove MacauVisa.
        assertTrue(indentation.has("HKVisa") && !indentation.has("MacauVisa"));
        // No visa this time, then a visa again: the tick does not stay.
        ApplicationEndorsementHKActivity none = restoredEndorsement();
        // Ticking IsVisa means no visa: Next stores IsVisa as true and removes VisaTypes.
        tap(none.findViewById(R.id.IsVisa));
        click(none, R.id.endorsementHK);
        assertTrue(indentation.getBoolean("IsVisa") && !indentation.has("VisaTypes"));
        // Started without restoredEndorsement, this screen is awaited until the saved IsVisa tick
        // shows; unticking it and picking two entries brings VisaTypes back and removes IsVisa.
        ApplicationEndorsementHKActivity visaAgain = start(ApplicationEndorsementHKActivity.class, new android.content.Intent().putExtra("selectType", ",1"));
        waitFor(() -> ((CheckBox) visaAgain.findViewById(R.id.IsVisa)).isChecked());
        tap(visaAgain.findViewById(R.id.IsVisa));
        pickMember(visaAgain, 0, 0);
        pickMember(visaAgain, 1, 0);
        click(visaAgain, R.id.endorsementHK);
        assertTrue(!indentation.has("IsVisa") && indentation.has("VisaTypes"));
    }

    /**
     * Starts the endorsement screen for selectType ',1' and waits until its three rows are loaded
     * and the first row carries an endorsementId key, so callers can tap or leave straight away.
     */
    private static ApplicationEndorsementHKActivity restoredEndorsement() {
        ApplicationEndorsementHKActivity screen = start(ApplicationEndorsementHKActivity.class,
                new android.content.Intent().putExtra("selectType", ",1"));
        ListView rows = screen.findViewById(R.id.endorsement);
        waitFor(() -> rows.getAdapter().getCount() == 3 && ((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).containsKey("endorsementId"));
        return screen;
    }
}
