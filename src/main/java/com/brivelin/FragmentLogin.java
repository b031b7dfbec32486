/*
 * Signs a library reader in and remembers the credentials. When an account and password are both
 * stored in shared settings, it fills the fields and logs in at once on a background thread; the
 * login button does the same with the typed values. login POSTs the form to the bindingReader path
 * under the stored base URL and passes the body or a failure to mLoginHandler. On the main thread
 * the handler parses the JSON, and on flag "Y" it hands readerBarcode to NewMainActivity, hides
 * the login screen and saves the field values for the next start.
 */
package com.brivelin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment {

    EditText et_username;
    EditText et_userpassword;

    /**
     * Set just before each attempt and read by the handler on success, so it holds the account
     * from the most recent attempt.
     */
    private String readerBarcode = null; // 用户读者账号

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button btn_login = (Button) getActivity().findViewById(R.id.login_btn);
        Button btn_reg = (Button) getActivity().findViewById(R.id.reg_btn);
        et_username = (EditText) getActivity().findViewById(R.id.login_user_name);
        et_userpassword = (EditText) getActivity().findViewById(R.id.login_user_password);

        final String rememberedAcount = CommonFun.getShareString(getActivity(),"login_user_acount", null);
        final String rememberedPassword = CommonFun.getShareString(getActivity(),"login_user_password", null);
        // Both values must be stored; otherwise the fields stay empty and no automatic login
        // starts.
        if (rememberedAcount != null && rememberedPassword != null) {
            readerBarcode = rememberedAcount;
            et_username.setText(rememberedAcount);
            et_userpassword.setText(rememberedPassword);
            new Thread() {
                @Override
                public void run() {
                    login(rememberedAcount, rememberedPassword);
                }
            }.start();
        }

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "登录", Toast.LENGTH_LONG).show();
                // The account is captured on the main thread for the handler, while the password
                // is read from the field inside the worker thread.
                readerBarcode = et_username.getText().toString().trim();
                new Thread() {
                    @Override
                    public void run() {
                        login(readerBarcode, et_userpassword.getText().toString().trim());
                    }
                }.start();
            }
        });

        btn_reg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the registration page in whatever app handles ACTION_VIEW for this URI.
                intent.setData(Uri.parse("http://www.library.example/reg"));//Url 就是你要打开的网址
                intent.setAction(Intent.ACTION_VIEW);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Blocking call, so both callers run it on a new thread. Connecting times out after 5 seconds,
     * and any non-200 code or exception posts -1.
     */
    void login(String username, String password) {
        String path = CommonFun.getShareString(getActivity(), CommonFun.keyReaderUrl, "http://203.0.113.20:8899") + "/cslinks/rest/app_bindingReader";

        HttpURLConnection connection = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("POST");
            // Both values are URL-encoded so that characters such as & or = in a password do not
            // split the form fields.
            String data = "readerBarcode=" + URLEncoder.encode(username, "utf-8") + "&readerPwd=" + URLEncoder.encode(password, "utf-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", "" + data.length());
            connection.setDoOutput(true); // 一定要设置 Output 才能 post
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data.getBytes());
            // Asking for the response code completes the request with the body written above; the
            // reply body is then read whole by dealResponseResult.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Message msg=new Message();
                msg.what=0;
                msg.obj=dealResponseResult(connection.getInputStream());

                mLoginHandler.sendMessage(msg);
            } else {
                mLoginHandler.sendEmptyMessage(-1);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mLoginHandler.sendEmptyMessage(-1);
        } catch (ProtocolException e) {
            e.printStackTrace();
            mLoginHandler.sendEmptyMessage(-1);
        } catch (IOException e) {
            e.printStackTrace();
            mLoginHandler.sendEmptyMessage(-1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end into memory and decodes it with the platform default charset. An
     * IOException part way through returns what was read so far, so the result is never null, only
     * possibly empty.
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null; // 存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    @SuppressLint("HandlerLeak")
    private Handler mLoginHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the screen is closed or recreated is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:// 消息(标志)
                {
                    // A JSONException, a missing flag or any value other than "Y" all fall through
                    // to the failure toast; the break inside the success branch is what skips it.
                    String result = (String)msg.obj;
                    try {
                        JSONObject json= new JSONObject(result);
                        if(json.has("flag")){
                            if (json.getString("flag").equals("Y")) {
                                Toast.makeText(getActivity(), "登录成功!", Toast.LENGTH_LONG).show();
                                ((NewMainActivity) getActivity()).setReaderBarcode(readerBarcode);
                                ((NewMainActivity) getActivity()).hideLogin();

                                // The values are taken from the fields when the reply arrives, and
                                // these keys are the ones onActivityCreated checks on the next
                                // start.
                                CommonFun.setShareString(getActivity(), "login_user_acount", et_username.getText().toString().trim());
                                CommonFun.setShareString(getActivity(), "login_user_password", et_userpassword.getText().toString().trim());
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), "登录失败!", Toast.LENGTH_LONG).show();
                    break;
                }case -1:
                    Toast.makeText(getActivity(), "登录失败!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getActivity(), "登录失败，请检查网络连接或服务器状态", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
