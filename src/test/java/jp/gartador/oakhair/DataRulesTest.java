/*
 * Checks the parsing and filtering steps that the app's data lists apply, mostly without the UI.
 * It covers the XMLParser callbacks, and how CouponDataList links user coupons to masters and
 * drops invalid ones. It also covers how ShopNewsDataList filters news by member attributes,
 * publishing and favourite shops, and, through a launched activity, how a transfer code already
 * held by another member is replaced. Coupon dates are built relative to now, so the expiry rules
 * hold whenever the tests run.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.gartador.oakhair.data.CouponDataList;
import jp.gartador.oakhair.data.ShopNewsDataList;
import jp.gartador.oakhair.xml.XMLParser;

import org.junit.Test;

/** The rules the start-up and registration jobs rest on: the XML walk, coupons, news filters, transfer codes. */
public class DataRulesTest extends AppTestBase {

    /**
     * Timestamp the given number of months from now in the server's format; a negative value goes
     * back.
     */
    private static String date(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Test
    public void xmlParserReportsRecordsAroundTheirLeaves() throws Exception {
        final List<String> calls = new ArrayList<String>();
        XMLParser parser = new XMLParser() {
            protected void start_param_set(String element) { calls.add("start " + element); }
            protected void end_param_set(String element) { calls.add("end " + element); }
            protected void set_param(String element, String tag, String param) { calls.add(element + "." + tag + "=" + param); }
        };
        // A null document produces no callbacks.
        parser.Parse(null);
        assertTrue(calls.isEmpty());
        // Expected calls: start for each element with children; element.tag=value for each leaf,
        // with text trimmed and entities decoded; empty or self-closed leaves as empty strings;
        // end in reverse nesting order.
        parser.Parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n <status>ok</status>\n"
                + " <root>\n  <id> 7 </id>\n  <title>A &amp; B</title>\n  <empty/>\n  <none></none>\n </root>\n</response>");
        assertEquals(java.util.Arrays.asList("start response", "response.status=ok", "start root", "root.id=7",
                "root.title=A & B", "root.empty=", "root.none=", "end root", "end response"), calls);
    }

    @Test
    public void couponsLinkToTheirMastersAndExpiredOnesAreDropped() throws Exception {
        CouponDataList coupons = new CouponDataList();
        // Masters: 1 ended last month, 2 has no end, 3 has no start, and 4 is a stamp type with a
        // one-month term.
        coupons.Parse("<response>"
                + "<coupons><id>1</id><category>normal</category><expiration_date_start>" + date(-3) + "</expiration_date_start>"
                + "<expiration_date_end>" + date(-1) + "</expiration_date_end><expiration_term></expiration_term><title>past</title></coupons>"
                + "<coupons><id>2</id><category>sales</category><expiration_date_start>" + date(-3) + "</expiration_date_start>"
                + "<expiration_date_end></expiration_date_end><expiration_term></expiration_term><title>open</title></coupons>"
                + "<coupons><id>3</id><category>normal</category><expiration_date_start></expiration_date_start>"
                + "<expiration_date_end></expiration_date_end><expiration_term></expiration_term><title>no start</title></coupons>"
                + "<coupons><id>4</id><category>expiry</category><expiration_date_start></expiration_date_start>"
                + "<expiration_date_end></expiration_date_end><expiration_term>1</expiration_term><title>stamp</title></coupons>"
                + "</response>");
        coupons.init_param();
        StringBuilder mine = new StringBuilder("<response>");
        // Each row holds id, master id and created offset in months. Row 16 is the only used one,
        // and 15 points at no master.
        String[][] rows = {{"10", "1", "0"}, {"11", "2", "0"}, {"12", "3", "0"}, {"13", "4", "-2"}, {"14", "4", "0"},
                {"15", "99", "0"}, {"16", "2", "0"}};
        for (String[] r : rows) {
            mine.append("<root><id>").append(r[0]).append("</id><coupons_id>").append(r[1]).append("</coupons_id><created>")
                    .append(date(Integer.parseInt(r[2]))).append("</created><scratched_flag>0</scratched_flag><used_flag>")
                    .append(r[0].equals("16") ? 1 : 0).append("</used_flag></root>");
        }
        coupons.Parse(mine.append("</response>").toString());
        coupons.remove_not_exist_coupon();

        List<CouponDataList.CouponData> left = coupons.getCoupon_Data_List();
        // Only 11 (open master 2) and 14 (stamp, created now) remain. Row 10's master has ended,
        // 12's has no start, 13 was created two months ago and is past its one-month term, 15 is
        // unlinked and 16 is used.
        assertEquals(2, left.size());
        assertEquals(11, left.get(0).getCoupon_Id());
        assertEquals("open", left.get(0).getCoupon_Base().getCoupon_Title());
        assertEquals(14, left.get(1).getCoupon_Id());
        assertEquals(CouponDataList.COUPON_TYPE.COUPON_STAMP, left.get(1).getCoupon_Base().getCoupon_Type());
        // a stamp coupon runs for its term from its own creation
        Calendar end = Calendar.getInstance();
        end.setTime(left.get(1).getCoupon_Created());
        end.add(Calendar.MONTH, 1);
        assertEquals(end.getTime(), left.get(1).getCoupon_End_Date());
    }

    @Test
    public void newsAreFilteredByAttributesPublishingAndFavouriteShops() throws Exception {
        // Favourites are in use, and the member's one favourite shop is shop 1.
        RootActivityImpl.app_data.Parse("<response><apps><favorite_use>1</favorite_use></apps></response>");
        RootActivityImpl.favorite_list.Parse("<response><root><id>1</id><users_id>1</users_id><shops_id>1</shops_id></root></response>");
        // id, gender, age, property_param1, publish_flag, publish_date, shops_id
        String[][] rows = {{"1", "", "", "", "1", "2020-01-01 10:00:00", "0"}, {"2", "女性", "", "", "1", "2020-01-01 10:00:00", "0"},
                {"3", "", "30代", "", "1", "2021-01-01 10:00:00", "0"}, {"4", "", "", "", "0", "2020-01-01 10:00:00", "0"},
                {"5", "", "", "", "1", "2099-01-01 10:00:00", "0"}, {"6", "", "", "", "1", "2020-01-01 10:00:00", "2"},
                {"7", "", "", "", "1", "2022-01-01 10:00:00", "1"}, {"8", "", "", "学生", "1", "2020-01-01 10:00:00", "0"}};
        StringBuilder xml = new StringBuilder("<response>");
        for (String[] r : rows) {
            xml.append("<root><id>").append(r[0]).append("</id><title>t</title><gender>").append(r[1]).append("</gender><age>")
                    .append(r[2]).append("</age><property_param1>").append(r[3]).append("</property_param1><property_param2></property_param2>")
                    .append("<publish_flag>").append(r[4]).append("</publish_flag><publish_date>").append(r[5])
                    .append("</publish_date><shops_id>").append(r[6]).append("</shops_id></root>");
        }
        ShopNewsDataList news = new ShopNewsDataList();
        news.Parse(xml.append("</response>").toString());
        news.set_reserve_date();
        // Member attributes: male, thirties, and both properties unselected.
        news.adjust_attribute(new String[] {"男性", "30代", "未選択", "未選択"});
        news.remove_not_publish_news();
        news.adjust_favorite();
        news.do_news_sort();

        List<Integer> ids = new ArrayList<Integer>();
        for (ShopNewsDataList.NewsData n : news.getNews_Data_List()) {
            ids.add(n.getNews_ID());
        }
        // Kept, newest publish date first: 7 (favourite shop), 3 (age matches) and 1 (no
        // attributes). Dropped: 2 for gender, 4 as unpublished, 5 for its future date, 6 for a
        // non-favourite shop and 8 for its property.
        assertEquals(java.util.Arrays.asList(7, 3, 1), ids);
    }

    @Test
    public void aTakenTransferCodeIsReplacedUntilAFreeOneIsStored() {
        String id = createUser();
        RootActivityImpl root = launchAs(id);
        String taken = RootActivityImpl.user_data.getTransfer_Code();
        // the server says another member holds the code
        root.do_request("RETRY_TRANSFER_INFO_REQUEST", "<response><status>ok</status><root><id>1000999</id>"
                + "<users_id>1000999</users_id><name>TRANSFER_CODE</name><value>" + taken + "</value></root></response>");
        Map<String, String> user = device.server.rows("users").get(0);
        // The replacement reaches the server asynchronously, so the UI is settled up to 20 times
        // until the server row's code changes.
        for (int i = 0; i < 20 && user.get("TRANSFER_CODE").equals(taken); i++) {
            device.settle();
            user = device.server.rows("users").get(0);
        }
        String code = RootActivityImpl.user_data.getTransfer_Code();
        assertFalse(code.equals(taken));
        // The new code has 8 characters and is stored both locally and on the server, and
        // USER_NUMBER still holds the member id.
        assertEquals(8, code.length());
        assertEquals(code, user.get("TRANSFER_CODE"));
        assertEquals(id, user.get("USER_NUMBER"));
    }
}
