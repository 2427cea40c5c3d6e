/*
 * Parses small JSON bodies with fastjson into the app's models and checks the texts, drawable ids
 * and colour ids they derive, so the screens' rules can be tested without building any view. Each
 * test pairs states that should differ, and some also check the value an empty model returns.
 */
package com.elmetia.pp.models;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.R;
import com.elmetia.pp.models.banner.ShareRecorder;

import org.junit.Test;

/** Values the screens derive from the server's answers, parsed as the app parses them. */
public class ModelRulesTest {

    @Test
    public void couponBadgeAndValueColourFollowItsState() {
        // Status -1 is due and 1 is used, each with its own badge, while status 2 is usable and
        // has no badge, returned as 0.
        Coupon due = JSON.parseObject("{\"status\":-1,\"value\":500}", Coupon.class);
        Coupon used = JSON.parseObject("{\"status\":1,\"value\":500}", Coupon.class);
        Coupon usable = JSON.parseObject("{\"status\":2,\"value\":500}", Coupon.class);
        assertEquals(R.drawable.ticket_due, due.getDrawableByStatus());
        assertEquals(R.drawable.ticket_used, used.getDrawableByStatus());
        assertEquals(0, usable.getDrawableByStatus());
        // The value is orange while the coupon is usable and grey once it is used.
        assertEquals(R.color.orange_F58941, usable.getValueColor());
        assertEquals(R.color.GRAY_B4B7BC, used.getValueColor());
    }

    @Test
    public void tradeStatesGiveTextAndColour() {
        // A paying trade with a negative value gets the pending text, an orange-yellow status and
        // the ff6600 value colour; a refunded one with a positive value gets a green value colour.
        MonthCardTrade paying = JSON.parseObject("{\"processing_state\":\"paying\",\"value\":-3000}", MonthCardTrade.class);
        MonthCardTrade refunded = JSON.parseObject("{\"processing_state\":\"refunded\",\"value\":3000}", MonthCardTrade.class);
        assertEquals("处理中", paying.getStatusStr());
        assertEquals(R.color.orange_E3A401, paying.getStatusStrColor());
        assertEquals(R.color.color_ff6600, paying.getValueColor());
        assertEquals("已退款", refunded.getStatusStr());
        assertEquals(R.color.green_02BA7C, refunded.getValueColor());
        // An overdraft park is shown in red, while a park with no state falls back to the dark
        // default text colour.
        ParkInfo overdraft = JSON.parseObject("{\"processing_state\":\"overdraft\"}", ParkInfo.class);
        assertEquals(R.color.red_F44532, overdraft.getProcessingTextColor());
        assertEquals(R.color.color_3c4248, new ParkInfo().getProcessingTextColor());
    }

    @Test
    public void moneyInCentsAndInvoiceTexts() {
        // 2050 cents reads as 20.50; status 1 reads as invoiced and free_shipping 0 as pay on
        // delivery, while a default invoice reads as not yet invoiced.
        Invoice invoice = JSON.parseObject("{\"value\":2050,\"status\":1,\"free_shipping\":0}", Invoice.class);
        assertEquals("20.50", invoice.getFormatValue());
        assertEquals("已开票", invoice.getStatusStr());
        assertEquals("到付", invoice.getFreeShippingStr());
        assertEquals("待开票", new Invoice().getStatusStr());
        // A channel's balance uses the same cents format, so 1250 gives 12.50.
        assertEquals("12.50", JSON.parseObject("{\"balance\":1250}", Channel.class).getFormatBalance());
    }

    @Test
    public void drivingLimitsAndFreeSpaceColour() {
        // ODD yields a fixed odd-number text; TAIL joins the listed digits with a space, so 1 and
        // 6 give "1 6".
        LocationWeather odd = JSON.parseObject("{\"vehicle_limits\":{\"today_type\":\"ODD\"}}", LocationWeather.class);
        LocationWeather tail = JSON.parseObject("{\"vehicle_limits\":{\"today_type\":\"TAIL\",\"today\":[\"1\",\"6\"]}}", LocationWeather.class);
        assertEquals("单号", odd.getVehicle_limits().getTodayVehicleLimits());
        assertEquals("1 6", tail.getVehicle_limits().getTodayVehicleLimits());
        // realtime is a string: "5" free spaces is red and ">30" is green.
        assertEquals(R.color.red_F44532, JSON.parseObject("{\"realtime\":\"5\"}", ShareRecorder.class).getRealtimeColor());
        assertEquals(R.color.green_02BA7C, JSON.parseObject("{\"realtime\":\">30\"}", ShareRecorder.class).getRealtimeColor());
    }
}
