package com.ixvitro.bqpublic;

import android.text.SpannableString;
import android.text.Spanned;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.linkspan.ClickableEmailSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickablePhoneSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickableURLSpan;
import com.ixvitro.bqpublic.database.ChatDB;
import com.ixvitro.bqpublic.database.SingleChatDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBulider;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.qs.data.BaseChatMessageFactory;
import com.ixvitro.bqpublic.server.data.chat.SendChatMessage;
import com.ixvitro.bqpublic.server.data.chat.SyncMessagePacket;
import com.ixvitro.bqpublic.server.data.login.LoginMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.StringUtil;
import com.ixvitro.bqpublic.webapi.AbsMobilePlusWebApi;
import com.ixvitro.bqpublic.webapi.MenuInfoWebApi;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The foundation as the program joins it: packets, the web API checksum, the chat tables, links. */
public class FoundationTest extends AppTestBase {

    @Test
    public void loginAndChatPacketsReadBackByDataParser() throws Exception {
        byte[] login = new LoginMessage("20001@1000", "secret", "", "").getByte();
        DataParser dp = new DataParser(login);
        assertEquals(login.length, dp.parseShort());
        assertEquals(0, login.length % 4);
        assertEquals(3, dp.parseShort());
        assertEquals(0, dp.parseLong());
        assertEquals(0, dp.parseLong());
        assertEquals(2, dp.parseLong());
        assertEquals("20001@1000", dp.parseString(260).trim());
        assertEquals("secret", dp.parseString(36).trim());
        assertEquals(16, dp.parseLongForVoip());
        assertEquals(0x0122, dp.parseShortForVoip());

        String text = "Hello, 你好";
        BaseChatMessage msg = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(1, 1, 1000, text);
        byte[] frame = new SendChatMessage(msg).getPacketMessages().get(0).getByte();
        dp = new DataParser(frame);
        assertEquals(frame.length, dp.parseShort());
        assertEquals(0x0114, dp.parseShort());
        dp.parseLong(); // seq
        dp.parseLong(); // session
        assertEquals(3, dp.parseShort()); // the whole message in one fragment
        assertEquals(frame.length - 16, dp.parseShort());
        assertEquals(1, dp.parseLong()); // message type
        assertEquals(GlobalData.getVisitorId(), dp.parseLong());
        assertEquals(1, dp.parseLong()); // one receiver
        assertEquals(1000, dp.parseLong());
        dp.parseLong(); // auto reply
        dp.parseLong(); // style length
        assertEquals(text, dp.parseString((int) dp.parseLong()));
        assertEquals(0, dp.parseLong()); // no attachment
        assertEquals(frame.length, dp.getOffset());
    }

    /** Addresses and sids keep the byte orders the client reads them in. */
    @Test
    public void addressesAndSidsKeepTheirByteOrder() throws Exception {
        byte[] ip = { (byte) 192, (byte) 168, 1, 7 };
        assertEquals("192.168.1.7", AndroidUtil.iplongToIp(new DataParser(ip).parseLong()));
        SendByteBulider sb = new SendByteBulider();
        sb.addNode(DataUtil.ipToLong("192.168.1.7"));
        assertArrayEquals(ip, sb.getBytes());

        long sid = 0x123456789ABCDEF0L;
        DataParser dp = new DataParser(new SyncMessagePacket(Arrays.asList(sid)).getBytes());
        assertEquals(1, dp.parseLong());
        assertEquals(sid, dp.parseLongLong());
    }

    static class MenuMessageApi extends MenuInfoWebApi {
        String checksum() {
            return generaltCheckSum();
        }
    }

    @Test
    public void webApiChecksumIsTheMd5OfKeyAndSortedParameters() throws Exception {
        MenuMessageApi api = new MenuMessageApi();
        api.setMenuId(22);
        String signed = AbsMobilePlusWebApi.CHECKSUM_KEY + "&from=android&menuid=22&siteid=465&userid=466&ver="
                + GlobalData.WEB_VERSION;
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(signed.getBytes(UTF_8)));
        assertTrue(md5.equalsIgnoreCase(api.checksum()));
    }

    @Test
    public void aChatSavedIsFoundAgain() {
        BaseChatMessage msg = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(1, 1, 1000, "Saved text");
        Chat saved = new ChatMessageManager().saveMessage(msg, true);

        List<Chat> records = new ChatDB().findSingleChatByBasechat(0, 20);
        assertEquals(1, records.size());
        assertEquals(saved.id, records.get(0).id);
        assertEquals("Saved text", records.get(0).singleChat.content);
        assertEquals(saved.singleChat.id, new SingleChatDB().findSingleChatByChatId(saved.id).id);
    }

    static String covered(Spanned s, Class<?> type) {
        Object[] spans = s.getSpans(0, s.length(), type);
        assertEquals(1, spans.length);
        return s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void linksInAMessageBecomeSpans() {
        String text = "Call 0571-88886666, mail help@example.com or see www.example.com/help.";
        Spanned s = (Spanned) StringUtil.getChatContentWithSpan(text, new SpannableString(text));

        assertEquals("0571-88886666", covered(s, ClickablePhoneSpan.class));
        assertEquals("help@example.com", covered(s, ClickableEmailSpan.class));
        assertEquals("www.example.com/help", covered(s, ClickableURLSpan.class));
        assertEquals("http://www.example.com/help", s.getSpans(0, s.length(), ClickableURLSpan.class)[0].getURL());
    }
}
