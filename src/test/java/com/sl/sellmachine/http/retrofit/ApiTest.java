/*
 * Tests the Api calls end to end against a BackendServer started on a free port for each test,
 * with AppApplication.setBaseUrl pointing apiService at it. Each call is read with blockingFirst,
 * so a refusal comes back as a RuntimeException whose message the error helper returns. Tests that
 * need an account first register with the SMS code the back end prints to System.out, then log in
 * and store the user in DataHandle before any call that takes no user argument.
 */
package com.sl.sellmachine.http.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nbtaihang.wallet.api.data.Bank;
import com.nbtaihang.wallet.api.data.BankData;
import com.nbtaihang.wallet.api.data.Shop;
import com.nbtaihang.wallet.api.data.User_Search;
import com.sl.sellmachine.common.AppApplication;
import com.sl.sellmachine.data.DataHandle;
import com.sl.sellmachine.model.Goods;
import com.sl.sellmachine.model.Order;
import com.sl.sellmachine.model.PayRequest;
import com.sl.sellmachine.model.User;
import com.sl.sellmachine.model.UserCert;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import io.reactivex.Observable;
import okio.Buffer;

/**
 * Robolectric supplies the Android classes the app code touches, so these tests run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * A number checkBankNo accepts, as bankCards asserts; with its last digit changed it is
     * refused.
     */
    private static final String CARD = "4111111111111111";
    private HttpServer server;
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Api.
     */
    private final Api api = new Api();

    @Before
    public void pointAtBackend() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress; each test gets
        // a new server, so no accounts or orders carry over between tests.
        server = BackendServer.start(0);
        AppApplication.setBaseUrl("http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopBackend() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    /** getcode, with the code read off the SMS that the back end prints. */
    private String smsCode(String mobile) {
        // System.out is swapped for a buffer only around getcode and restored in finally, even
        // when the assert fails, so later output reaches the console again.
        PrintStream console = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            // blockingFirst returns only after the reply, and the back end prints the SMS before
            // replying, so the line is already in the buffer when it is searched.
            assertEquals("code sent", api.getcode(mobile, "1").blockingFirst());
        } finally {
            System.setOut(console);
        }
        Matcher code = Pattern.compile("code is (\\d+)").matcher(sms.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    /** Signs up and in, keeping the user as the sign-in screen does. */
    private User signIn(String mobile) {
        // Registration uses up the code; login must send the same password literal.
        api.register(mobile, "secret", smsCode(mobile)).blockingFirst();
        User user = api.login(mobile, "secret").blockingFirst();
        // Storing the user is what lets the later calls without a user argument act for this
        // account.
        DataHandle.getIns().setUser(user);
        return user;
    }

    /**
     * Returns the message the call fails with; blockingFirst rethrows a RuntimeException
     * unchanged, so this is the back end's msg as PayLoad raised it. A call that succeeds fails
     * the test.
     */
    private static String error(Observable<?> call) {
        try {
            call.blockingFirst();
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        fail("no error");
        // fail always throws, so this line is never reached; Java still needs a return here.
        return null;
    }

    /**
     * The back end sends "registered" as msg with no data, so the assertion needs that msg carried
     * through to the caller.
     */
    @Test
    public void signUp() {
        assertEquals("registered", api.register("13800000001", "secret", smsCode("13800000001")).blockingFirst());
    }

    @Test
    public void signIn() {
        User user = signIn("13800000002");
        assertNotNull(user.getUserId());
        assertNotNull(user.getToken());
    }

    /**
     * setAdress and showUserInfo get no user here, so they act for the user signIn stored; the
     * username is the mobile number used to register.
     */
    @Test
    public void profile() {
        signIn("13800000003");
        assertEquals("address saved", api.setAdress("1 Harbour Road").blockingFirst());
        User_Search info = api.showUserInfo().blockingFirst();
        assertEquals("13800000003", info.getUsername());
        assertEquals("1 Harbour Road", info.getAddress());
    }

    /**
     * Needs no sign-in; the two shops, the two goods and Crisps as the first come from the back
     * end's data file, so changing that file changes these expectations.
     */
    @Test
    public void catalogue() {
        List<Shop> shops = api.showMagasinList().blockingFirst();
        assertEquals(2, shops.size());
        List<Goods> goods = api.showMarchandiseList(shops.get(0).getMagID()).blockingFirst();
        assertEquals(2, goods.size());
        assertEquals("Crisps", goods.get(0).getName());
    }

    /**
     * Orders goods 12 and expects its price, 5.0, as the amount; payer leaves the order unpaid,
     * the order list then holds just that order, and ordering goods 99 is refused with the back
     * end's message.
     */
    @Test
    public void buying() {
        signIn("13800000004");
        PayRequest request = api.acheter(12).blockingFirst();
        assertEquals(5.0, request.getAmount(), 0);
        assertEquals("unpaid", api.payer(request.getOrderID()).blockingFirst().getStatus());
        List<Order> orders = api.showOrderList().blockingFirst();
        assertEquals(1, orders.size());
        assertEquals(12, orders.get(0).getMarid());
        assertEquals("unknown goods", error(api.acheter(99)));
    }

    @Test
    public void borrowDetail() {
        // Sent as a plain map, the id picks one stored borrow record, whose amount is 1200.
        assertEquals(1200.0, api.getBorrowDetail(Collections.singletonMap("id", "B2")).blockingFirst().getAmount(), 0);
    }

    /**
     * Walks one card through its life: checkBankNo judges numbers without storing them, and
     * submitBank with id 0 adds a card while a real id changes that card's number. getBankData
     * must come before signBank, since it marks the card that signBank then flags as signed; after
     * the change one card remains, and deleting it empties the list.
     */
    @Test
    public void bankCards() {
        User user = signIn("13800000005");
        assertTrue(api.checkBankNo(CARD).blockingFirst().isValid());
        assertFalse(api.checkBankNo("4111111111111112").blockingFirst().isValid());
        assertEquals("invalid card number", error(api.submitBank("4111111111111112", 0)));
        assertEquals("card added", api.submitBank(CARD, 0).blockingFirst());
        BankData data = api.getBankData(CARD).blockingFirst();
        assertEquals(user.getUserId(), data.getUser_id());
        assertEquals("card bound", api.signBank(data.getUser_id(), "signed").blockingFirst());
        ArrayList<Bank> banks = api.getMyBank().blockingFirst();
        assertTrue(banks.get(0).isSigned());
        assertEquals("card changed", api.submitBank("5555555555554444", banks.get(0).getId()).blockingFirst());
        banks = api.getMyBank().blockingFirst();
        assertEquals(1, banks.size());
        assertEquals("5555555555554444", banks.get(0).getBankno());
        assertEquals("card removed", api.delBank(banks.get(0).getId()).blockingFirst());
        assertTrue(api.getMyBank().blockingFirst().isEmpty());
    }

    @Test
    public void realNameCheck() throws Exception {
        signIn("13800000006");
        // Three temporary files of 10, 11 and 12 bytes, so their sizes tell them apart.
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = File.createTempFile("img", ".png");
            Files.write(files[i].toPath(), new byte[10 + i]);
        }
        UserCert cert = api.submitCert("110101199001011234", "Li Lei", files[0], files[1], files[2]).blockingFirst();
        // The back end keys each file by the filename it was sent under, so this expects the third
        // file, of 10 + 2 = 12 bytes, to arrive as img3.png whatever its temporary name.
        assertEquals(Long.valueOf(12), cert.getFiles().get("img3.png"));
        UserCert kept = api.getUserCert().blockingFirst();
        assertEquals("Li Lei", kept.getRealname());
        assertEquals(3, kept.getFiles().size());
    }

    /**
     * mapToReqBody writes the map as JSON text; even a null map gives a body whose content type
     * has the json subtype.
     */
    @Test
    public void jsonBody() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("MagID", 3);
        Buffer body = new Buffer();
        api.mapToReqBody(map).writeTo(body);
        assertEquals("{\"MagID\":3}", body.readUtf8());
        assertEquals("json", api.mapToReqBody(null).contentType().subtype());
    }

    /**
     * Both refusals arrive with code 400 and a msg that must reach the caller unchanged: first a
     * code that getcode never sent, then a wrong password for an account that exists.
     */
    @Test
    public void refusalsReachTheCaller() {
        assertEquals("wrong code", error(api.register("13800000007", "secret", "000000x")));
        signIn("13800000008");
        assertEquals("wrong name or password", error(api.login("13800000008", "wrong")));
    }
}
