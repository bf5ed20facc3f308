/*
 * Signs in one connection. setUserInfo stores a ConnectionBean, registers a session for it with
 * VmSessionManager, and posts a client-auth form through Retrofit. The reply goes to
 * AuthResponseParser together with the callback given to the constructor. observeVm passes stored
 * connections from the view model to a caller's callback. connectVm uses PasswordPolicy to turn an
 * auth error into either a change-password dialog or a login error.
 */
package app.account;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.log.ProductType;
import app.log.VmSessionManager;
import app.cloud.request.ApiService;
import app.cloud.request.AuthResponseParser;
import app.cloud.request.DeviceInfo;
import app.cloud.request.RequestAuth;
import app.session.SessionInfo;
import kotlin.NoWhenBranchMatchedException;

import java.net.URLEncoder;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ConnectionController {
    public interface UserInfoCallback{
        void onUserInfo(ConnectionBean connection);
    }

    public final Activity activity;
    public final PasswordPolicy passwordPolicy;
    public final ConnectionViewModel repository;
    public final RequestAuth.AuthCallback clientAuthInfo;
    /**
     * Both stay empty until setUserInfo runs: userId gets the connection's host and userName gets
     * its user.
     */
    public String userId = "";
    public String userName = "";
    /**
     * Stays null until setUserInfo stores a bean, so applyProductInfo and connectVm must only be
     * called after that.
     */
    public ConnectionBean connection;

    public ConnectionController(Activity activity, ConnectionViewModel connection, RequestAuth.AuthCallback callback) {
        this.passwordPolicy = new PasswordPolicy();
        this.activity = activity;
        this.repository = connection;
        this.clientAuthInfo = callback;
    }

    public void setUserInfo(ConnectionBean connectionBean) {
        // A null bean is ignored, and the previous connection and ids are kept.
        if (connectionBean == null) {
            return;
        }
        this.connection = connectionBean;
        this.userId = connection.host;
        this.userName = connection.user;
        // The session is added before sendAuthRequest looks one up for userId in the same manager.
        // If none is found, nothing is sent.
        applyProductInfo();
        sendAuthRequest(this.userId);
    }

    public final void applyProductInfo() {
        // A controlType of 1 selects PRODUCT_TYPE_DSTATION and any other value selects
        // PRODUCT_TYPE_ASTATION. The name and quality are each passed twice.
        VmSessionManager.INSTANCE.addSession(
                connection.audioEnabled,
                connection.name,
                connection.quality,
                userId,
                userName,
                connection.controlType==1?ProductType.PRODUCT_TYPE_DSTATION:ProductType.PRODUCT_TYPE_ASTATION,
                connection.videoEnabled,
                connection.name,
                connection.quality);
    }

    public void observeVm(long vmDbId, UserInfoCallback callbcak) {
        // The activity must implement LifecycleOwner or this cast fails. Null values are skipped,
        // and the callback fires again on each later change.
        repository.getConnection(vmDbId).observe((LifecycleOwner) activity, bindingInfo ->{
            if (bindingInfo != null) {
                callbcak.onUserInfo(bindingInfo);
            }
        });
    }

    /**
     * @param errorCd auth err code
     * @param errorMsg auth err message
     */
    public void connectVm(String errorCd, String errorMsg) {
        if (passwordPolicy.isRecoverableError(errorCd)) {
            passwordPolicy.showChangePasswordDialog(activity, userId, connection, repository);
        } else {
            passwordPolicy.showLoginError(activity, errorCd, errorMsg);
        }
    }

    public final void sendAuthRequest(String userId) {
        try {
            VmSessionManager manager = VmSessionManager.INSTANCE;
            Activity context = activity;
            RequestAuth.AuthCallback callback = clientAuthInfo;
            SessionInfo sessionInfo = manager.getSession(userId);
            // If no session is registered for userId, the method returns without sending anything.
            if (sessionInfo != null) {
                sessionInfo.userId = userId;
                RequestAuth requestAuth = new RequestAuth(context, sessionInfo);
                requestAuth.initClient(requestAuth.sessionInfo.isSSL);
                Retrofit.Builder builder = new Retrofit.Builder();
                SessionInfo info = requestAuth.sessionInfo;
                builder.baseUrl(requestAuth.buildUrl(info.isSSL, info.address, String.valueOf(info.port), ""));
                builder.client(requestAuth.getClient());
                builder.addConverterFactory(ScalarsConverterFactory.create());
                ApiService apiService = builder.build().create(ApiService.class);
                String data = requestAuth.sessionInfo.userId + '|' + requestAuth.sessionInfo.userPwd + "|0.0.9.2";
                String params = "ClientType=android&Data=" + URLEncoder.encode(data, "utf-8")
                        + "&" + URLEncoder.encode("clientInfo", "utf-8") + "=";
                String wifiIp = DeviceInfo.getWifiIpAddress(requestAuth.context);
                String macAddress = DeviceInfo.getMacAddress(requestAuth.context);
                // Holds the wifi IP, the MAC followed by '*', the device id, the app version name
                // and the locale code, each followed by '|'.
                String clientInfo = wifiIp + "|" + macAddress + "*|" + DeviceInfo.getDeviceId(requestAuth.context)
                        + "|" + DeviceInfo.getAppVersionName(requestAuth.context)
                        + "|" + DeviceInfo.getLocaleCode(requestAuth.context) + "|";
                StringBuilder body = new StringBuilder(params + URLEncoder.encode(clientInfo, "utf-8")
                        + "&" + URLEncoder.encode("Lang", "utf-8") + "="
                        + URLEncoder.encode(DeviceInfo.getLocaleCode(requestAuth.context), "utf-8"));
                // The enum position picks the product code: 0 gives AE, 1 gives DE and 2 gives EE.
                // Any other position throws, and the catch below rethrows it.
                int ordinal = requestAuth.sessionInfo.productType.ordinal();
                String productTypeParam;
                if (ordinal == 0) {
                    productTypeParam = "&ProductType=AE";
                } else if (ordinal == 1) {
                    productTypeParam = "&ProductType=DE";
                } else if (ordinal == 2) {
                    productTypeParam = "&ProductType=EE";
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                String request = body.append(productTypeParam).toString();
                // The first argument is the length of the form in characters, which equals its
                // byte count because URL encoding leaves only ASCII. The call runs asynchronously.
                apiService.postClientAuth(String.valueOf(request.length()), request).enqueue(new AuthResponseParser(requestAuth, callback));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows the original exception (e.g. from URLEncoder) without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so checked exceptions such as
        // UnsupportedEncodingException escape without a throws clause.
        throw (T) thrown;
    }
}
