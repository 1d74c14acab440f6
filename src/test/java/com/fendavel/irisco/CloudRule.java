package com.fendavel.irisco;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import cloudstandin.CloudServer;

/**
 * A screen test's fresh app with the cloud stand-in serving a copy of the demo accounts.
 */
final class CloudRule extends ExternalResource {

    Path accounts;
    CloudServer server;

    @Override
    protected void before() throws Throwable {
        TestApp.reset();
        accounts = Files.createTempFile("accounts", ".json");
        Files.delete(accounts);
        server = TestApp.startCloud(accounts);
    }

    /**
     * Changes the stand-in's file, which it reads on the next request: a top-level entry, or
     * with an index one of a demo account's.
     */
    void change(String key, Object value) throws Exception {
        Files.write(accounts, read().put(key, value).toString().getBytes(StandardCharsets.UTF_8));
    }

    void changeAccount(int index, String key, Object value) throws Exception {
        JSONObject file = read();
        file.getJSONArray("accounts").getJSONObject(index).put(key, value);
        Files.write(accounts, file.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject read() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(accounts), StandardCharsets.UTF_8));
    }

    @Override
    protected void after() {
        server.stop();
        accounts.toFile().delete();
    }
}
