/*
 * Tests UserManagementResource: an account-settings update goes to dbxdb_accounts_update with the
 * customer id from the request, and a customer-details update first asks getUserEmailIds who holds
 * the email, then updates only when that is this customer alone. The headers map carries the
 * authorization token, which each test checks on the forwarded calls.
 */
package com.fendenor.infinity.api.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dbp.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.fendenor.infinity.api.usermanagement.dto.CustomerDetailsDTO;
import com.fendenor.infinity.api.usermanagement.dto.UserAccountSettingsDTO;
import com.fendenor.infinity.api.usermanagement.resource.api.UserManagementResource;
import com.fendenor.infinity.api.usermanagement.servlet.UserManagementCustomResourcesServlet;
import com.fendenor.infinity.test.TestBackend;
import com.konylabs.middleware.controller.PlainDataControllerRequest;
import com.konylabs.middleware.dataobject.Result;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserManagementResourceTest {

    private static final String MS = "UserManagementMSJSON";
    /**
     * A mutable HashMap with the authorization token, which the backend must receive on each call.
     */
    private final HashMap<String, Object> headers = new HashMap<>(Map.of("X-Kony-Authorization", "token-1"));
    private TestBackend backend;
    private UserManagementResource resource;

    @BeforeEach
    void setUp() throws Exception {
        backend = new TestBackend();
        // Answers with the request body as the one updated account, so the result shows what was
        // sent.
        backend.on("dbpRbLocalServicesdb", "dbxdb_accounts_update",
                call -> new JSONObject().put("accounts", new JSONArray().put(call.json())).toString());
        backend.on(MS, "getUserEmailIds", call -> {
            JSONObject in = call.json();
            // The email arrives URL-encoded and is decoded before matching, so a "+" in it
            // survives the trip.
            String email = URLDecoder.decode(in.getString("emailId"), StandardCharsets.UTF_8);
            boolean emails = in.getString("communicationName").equals("Electronic")
                    && in.getString("communicationType").equals("Email");
            // Only an Electronic/Email lookup finds users: the customer's own email maps to user
            // 1001 alone, any other email to 1001 and 2002, and a lookup with other communication
            // values finds none.
            return !emails ? "{}" : email.equals("ann+1@bank.com") ? "{\"users\":[{\"userId\":\"1001\"}]}"
                    : "{\"users\":[{\"userId\":\"1001\"},{\"userId\":\"2002\"}]}";
        });
        // Echoes the update body, so the result reflects exactly what the resource sent.
        backend.on(MS, "updateCustomerDetails", call -> call.body);
        new UserManagementCustomResourcesServlet().init();
        // The resource is taken from the factory only after init().
        resource = DBPAPIAbstractFactoryImpl.getResource(UserManagementResource.class);
    }

    @AfterEach
    void tearDown() {
        backend.close();
    }

    private Result updateCustomer(String email) {
        CustomerDetailsDTO details = new CustomerDetailsDTO();
        details.setCustomerId("1001");
        details.setFirstName("Ann");
        details.setEmail(email);
        return resource.updateCustomerDetails(details, headers);
    }

    @Test
    void accountSettingsOfTheRequestsCustomerAreUpdated() {
        UserAccountSettingsDTO settings = new UserAccountSettingsDTO();
        settings.setAccountId("12345");
        settings.setFavouriteStatus("true");

        // customerId comes from the request parameters, not from the settings.
        Result result = resource.updateAccountDetails(settings,
                new PlainDataControllerRequest(Map.of("customerId", "1001")), headers);

        assertEquals("12345", result.getParamValueByName("accountId"));
        assertEquals("1001", result.getParamValueByName("customerId"));
        assertEquals("true", result.getParamValueByName("favouriteStatus"));
        TestBackend.Call call = backend.calls("dbpRbLocalServicesdb", "dbxdb_accounts_update").get(0);
        // The DTO fields must reach the backend under the column names Account_id, Customer_id and
        // FavouriteStatus.
        assertEquals(Map.of("Account_id", "12345", "Customer_id", "1001", "FavouriteStatus", "true"),
                call.json().toMap());
        assertEquals("token-1", call.headers.get("x-kony-authorization"));

        // Now the update returns no account, which must give 20041, even with a null request.
        backend.on("dbpRbLocalServicesdb", "dbxdb_accounts_update", c -> "{\"accounts\":[]}");
        assertEquals("20041", resource.updateAccountDetails(settings, null, headers).getParamValueByName("dbpErrCode"));
    }

    @Test
    void customerDetailsAreUpdatedWhenTheEmailIsTheCustomersOwn() {
        Result result = updateCustomer("ann+1@bank.com");

        assertEquals("1001", result.getParamValueByName("customerId"));
        assertEquals("Ann", result.getParamValueByName("firstName"));
        assertEquals("ann+1@bank.com", result.getParamValueByName("email"));
        TestBackend.Call update = backend.calls(MS, "updateCustomerDetails").get(0);
        assertEquals(Map.of("customerId", "1001", "firstName", "Ann", "email", "ann+1@bank.com"), update.json().toMap());
        assertEquals("token-1", update.headers.get("x-kony-authorization"));

        // With a null email no lookup is made, so getUserEmailIds is still called only once for
        // both updates.
        assertEquals("1001", updateCustomer(null).getParamValueByName("customerId"));
        assertEquals(1, backend.calls(MS, "getUserEmailIds").size());
    }

    @Test
    void emailHeldByAnotherUserGivesErr20043WithoutUpdate() {
        // The second holder of the email makes the update refuse with 20043, and
        // updateCustomerDetails is never called.
        assertEquals("20043", updateCustomer("shared@bank.com").getParamValueByName("dbpErrCode"));
        assertEquals(0, backend.calls(MS, "updateCustomerDetails").size());
    }
}
