/*
 * Shows and edits the signed-in member's profile: head image, account name, nickname, sex, phone,
 * password, and QQ and WeChat links. onCreate creates the SDK handle, repository and views,
 * registers the receiver, then loadAccountInfo fills accountInfo, and refreshAccountView binds
 * every row's text and click listener from it. Rows start child activities under request codes 1
 * to 7 or open dialogs, and onActivityResult writes some returned values back into accountInfo and
 * the matching view. QQ and WeChat linking go through the SDK login, a network lookup and
 * repository calls, while loadingDialog shows progress. The account broadcasts registered in
 * registerAccountReceiver reload the account and redraw the page.
 */
package com.rallevel.calendar.accounts.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.CircleCropTransform;
import com.rallevel.calendar.account.crypto.JsonHttpClient;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.view.AccountDialog;
import com.rallevel.calendar.accounts.view.TimeoutDialog;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoActivity
  extends BaseSkinActivity
{
  /**
   * Set on the account-name row by refreshAccountView. After a rename comes back through request
   * 3, onActivityResult removes this listener and hides the row's arrow, so renaming can happen
   * only once per page.
   */
  View.OnClickListener accountClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
      // Only a newly created account can open AccountReset (request 3). Otherwise a toast shows
      // the server's rename tip, or a fixed message when that text is empty.
      if (MemberInfoActivity.this.accountInfo.isNewCreated()) {
        Intent intent = new Intent();
        intent.setClass(MemberInfoActivity.this, AccountReset.class);
        MemberInfoActivity.this.startActivityForResult(intent, 3);
        return;
      }
      String tip = MemberInfoActivity.this.accountInfo.getChgMemberNameDesc();
      if (StringUtils.isEmpty(tip)) {
          tip = "账号不能修改";
      }
      Toast.makeText(MemberInfoActivity.this, tip, Toast.LENGTH_SHORT).show();
    }
  };
  /**
   * Set on the bottom row of the phone and password group. isEmptyPwd is passed so the next screen
   * knows whether a password exists, and a RESULT_OK under request 6 marks the account as having
   * one.
   */
  View.OnClickListener accountClickListenerForPassword = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    Intent passwordIntent = new Intent(MemberInfoActivity.this, ModifyPasswordActivity.class);
		    passwordIntent.putExtra("isEmptyPwd", accountInfo.isEmptyPwd());
		    startActivityForResult(passwordIntent, 6);
		}
  };
  /**
   * Assigned only in the loadAccountInfo callbacks and in AccountInfoReceiver, each time just
   * before refreshAccountView. The click listeners and refreshAccountView read it directly.
   */
  private Account accountInfo;
  /**
   * Registered in onCreate through registerAccountReceiver and unregistered in onDestroy, so it
   * lives exactly as long as the activity.
   */
  private AccountInfoReceiver accountReceiver = new AccountInfoReceiver();
  AccountDialog accountSettingDialog;
  /**
   * Created in onCreate. AccountInfoReceiver recreates it if it is null. The logout paths in
   * saveClickListener and request 7 use their own fresh AccountRepository instances instead.
   */
  private AccountRepository accountManager;
  /**
   * Opens the head-portrait editor under request 5. The icon it returns is applied in
   * onActivityResult.
   */
  View.OnClickListener headClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView)
    {
      Intent intent = new Intent(MemberInfoActivity.this, ModifyHeadPortraitActivity.class);
      // The "icon" extra carries the same icon that refreshAccountView uses as the head-image key.
      intent.putExtra("icon", MemberInfoActivity.this.accountInfo.getIconUrl());
      MemberInfoActivity.this.startActivityForResult(intent, 5);
    }
  };
  /**
   * Last icon name returned under request 5. It stays empty until that result arrives.
   */
  String headIconName = "";
  /**
   * Last nickname returned under request 1, copied into accountInfo and nicknameText.
   */
  String nickName = "";
  private RelativeLayout logoLayout;
  private ImageView logoImage;
  private TextView usernameText;
  private RelativeLayout accountLayout;
  private RelativeLayout nickLayout;
  private LinearLayout phonePswLayout;
  private TextView nicknameText;
  private TextView phoneText;
  private TextView qqStatusText;
  private TextView wxStatusText;
  private TextView phoneActionText;
  private TextView phoneHintText;
  private LinearLayout qqWxLayout;
  private TextView saveText;
  /**
   * Built anew by each startQqLogin. onActivityResult hands it to Tencent.onActivityResultData for
   * request 11101, so the SDK's login result reaches these callbacks.
   */
  IUiListener qqLoginListener;
  /**
   * Created in onCreate with the QQ app id. startQqLogin uses it to open the QQ login.
   */
  private Tencent tencentApi;
  /**
   * Progress dialog shared by the QQ and WeChat login flows. It is dismissed by their callbacks
   * and also by AccountInfoReceiver when an account broadcast arrives.
   */
  TimeoutDialog loadingDialog;
  TimeoutDialog qqBindDialog;
  /**
   * Replaced on every startWxLogin by registerWxApp, so each WeChat request uses a freshly
   * registered handle.
   */
  private IWXAPI wxApi;
  private String loginType;
  private RelativeLayout sexLayout;
  /**
   * The bottom text of phonePswLayout. Both refreshAccountView and the request 6 result switch it
   * between the set-password and modify-password labels.
   */
  TextView passwordActionText;
  private RelativeLayout settingLayout;

  /**
   * Used by the title back button, onBackPressed and the relogin dialog. setResult(-1) is
   * RESULT_OK. The transition override after finish replaces the default exit animation.
   */
  private void closeWithResult()
  {
    setResult(-1);
    finish();
    overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
  }

  /**
   * Returns a new listener on each call. initViews attaches it to the settings row, which opens
   * AccountSettingActivity under request 7. A RESULT_OK there logs out locally and closes this
   * page.
   */
  private View.OnClickListener settingClickListener()
  {
	return new View.OnClickListener() {
	    public void onClick(View paramAnonymousView) {
	      Intent intent = new Intent(MemberInfoActivity.this, AccountSettingActivity.class);
	      startActivityForResult(intent,7);
	    }
	  };
  }
  
  /**
   * Checks the network, shows loadingDialog, then opens the QQ login. A completed login with ret 0
   * hands the access token and openid to fetchQqUnionId, which finishes the binding.
   */
  private void startQqLogin() {
	    if (!NetworkUtils.isNetworkAvailable(this)) {
	      Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
	      return;
	    }

	    // From here until a callback runs, loadingDialog stays up. onCancel, onError and the
	    // exception path close it right away. On success, fetchQqUnionId's callbacks or
	    // AccountInfoReceiver close it.
	    loadingDialog = AccountDialogUtils.showLoadingDialog(this, 16);

	    this.qqLoginListener = new IUiListener()
	    {
	      public void onCancel()
	      {
	        AccountDialogUtils.dismissDialogSafely(loadingDialog);
	      }

	      // The SDK result is cast to JSONObject. A cast failure or a missing openid or
	      // access_token key lands in the catch, which logs the error and closes loadingDialog.
	      public void onComplete(Object paramAnonymousObject) {
	        try {
	          JSONObject json = (JSONObject)paramAnonymousObject;

	          if (json.getInt("ret") == 0) {
	            final String openId = json.getString("openid");
	            final String accessToken = json.getString("access_token");

	            // The access token goes first and the openid second. This matches fetchQqUnionId's
	            // parameters (accessToken, appId).
	            fetchQqUnionId(accessToken, openId);
	          }
	        }
	        catch (Exception e) {
	          e.printStackTrace();

	          AccountDialogUtils.dismissDialogSafely(loadingDialog);
	        }
	      }

	      public void onError(UiError paramAnonymousUiError)
	      {
	        AccountDialogUtils.dismissDialogSafely(loadingDialog);
	      }

	      public void onWarning(int paramAnonymousInt)
	      {
	      }
	    };
	    // The comma-separated string is the permission scope requested from QQ. The outcome
	    // arrives in qqLoginListener, directly or through onActivityResult request 11101.
	    this.tencentApi.login(this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", this.qqLoginListener);
	  }
	  
  /**
   * Same network check and loading dialog as startQqLogin, but the WeChat flow only sends a
   * SendAuth request. Nothing in this class reads a WeChat response directly.
   */
  private void startWxLogin()
  {
    if (!NetworkUtils.isNetworkAvailable(this)) {
      Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
      return;
    }

    this.loadingDialog = AccountDialogUtils.showLoadingDialog(this, 16);

    // registerWxApp must run before the next line, because it creates wxApi. Until the first call
    // the field is null.
    registerWxApp();
    try {
    	if (this.wxApi.isWXAppInstalled()) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        // The transaction "bind" tags this authorization request. With it, a response can be
        // matched to the bind flow and kept apart from other requests.
        req.transaction = "bind";
        this.wxApi.sendReq(req);
      } else {
        AccountDialogUtils.dismissDialogSafely(this.loadingDialog);
        Toast.makeText(this, "请安装微信！", Toast.LENGTH_SHORT).show();
      }
    }catch (Exception e){
    	AccountDialogUtils.dismissDialogSafely(this.loadingDialog);
    }finally {

      AccountDialogUtils.dismissDialogSafely(this.loadingDialog);
    }
  }

  /**
   * Asks QQ's graph endpoint for the union id tied to accessToken. The response text is unwrapped
   * from its callback( ... ) form and parsed as JSON. For example, callback( {"unionid":"U1"} )
   * becomes {"unionid":"U1"} with surrounding spaces, and getString yields U1. That value is then
   * bound to the account as the "qq" link.
   */
  private void fetchQqUnionId(final String accessToken, String appId)
  {
    JsonHttpClient.get("https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1", new JsonHttpClient.JsonCallback<String>() {
    	@Override
		public void onSuccess(String responseBody) {

    		try {
    			String rep = responseBody;
    			// A body that is empty or lacks "callback(" skips binding and goes to the else
    			// branch, which only closes the dialog.
    			if ((!StringUtils.isEmpty(rep)) && (rep.contains("callback("))) {
    				rep = rep.replace("callback(", "").replace(")", "");
    				JSONObject json = new JSONObject(rep);
    				String unionId = json.getString("unionid");
    				// The union id is stored with setQqOpenId. That is the same field
    				// refreshAccountView checks to show the QQ row as bound.
    				MemberInfoActivity.this.accountInfo.setQqOpenId(unionId);
    				// bindThirdParty receives the QQ access token and the union id. This handler
    				// does not call refreshAccountView, so the row's text changes only when the
    				// view is next refreshed.
    				MemberInfoActivity.this.accountManager.bindThirdParty(MemberInfoActivity.this, accessToken, unionId, "qq", new SimpleActionListener()
    				{
    					@Override
    					public void onSuccess() {
    						AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.loadingDialog);
    					}

    					@Override
    					public void onFailure() {
    						AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.loadingDialog); 
    					} 
    					});
    			} else {
    				AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.loadingDialog);
    			}
    		} catch (JSONException e) { 
    			e.printStackTrace();

    			AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.loadingDialog); } 
    		}

    	// Network or request errors from JsonHttpClient only close the dialog. The account is left
    	// unchanged.
    	@Override
    	public void onError(Exception e) {
    		AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.loadingDialog);
    	}
    });
  }

  /**
   * Set on the QQ row while getQqOpenId is empty, so tapping an unbound row starts a QQ login.
   */
  View.OnClickListener qqLoginClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
      MemberInfoActivity.this.startQqLogin();
    }
  };
  /**
   * Set on the QQ row once getQqOpenId is non-empty. It first checks the network, then shows one
   * of two confirmation dialogs chosen by loginType.
   */
  View.OnClickListener qqBindClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (!NetworkUtils.isNetworkAvailable(MemberInfoActivity.this)) {
        Toast.makeText(MemberInfoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        return;
      }

      // When loginType equals "qqLogin", the dialog offers replacement, and confirming runs
      // startQqLogin again. Any other value offers unbinding.
      if (MemberInfoActivity.this.loginType.equals("qqLogin"))
      {
        AccountDialog.Builder builder = new AccountDialog.Builder(MemberInfoActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否要替换QQ？");
        builder.setPositiveButton("替换", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
            MemberInfoActivity.this.startQqLogin();
          }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
          }
        });
        builder.create().show();
      } 
      else {
    	  	AccountDialog.Builder builder = new AccountDialog.Builder(MemberInfoActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否要解绑QQ？");
        builder.setPositiveButton("解绑", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
            // The QQ and WeChat unbind confirmations both keep their progress dialog in
            // qqBindDialog. The passed access token identifies the account, and "qq" or "wx" names
            // the link.
            qqBindDialog = AccountDialogUtils.showLoadingDialog(MemberInfoActivity.this, 15);

            // Unbinds the "qq" link for the current access token. Both outcomes only close the
            // dialog. The redraw is left to a later refresh.
            MemberInfoActivity.this.accountManager.unbindThirdParty(MemberInfoActivity.this, MemberInfoActivity.this.accountInfo.getAccessToken(), "qq", new SimpleActionListener()
            {
              @Override
              public void onSuccess() {
                AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.qqBindDialog);
              }

              @Override
              public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.qqBindDialog);
              } } );
          }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
          }
        });
        builder.create().show();
      }
    }
  };

  /**
   * Set on the WeChat row while getWxOpenId is empty, so tapping it starts the WeChat
   * authorization.
   */
  View.OnClickListener wxLoginClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
      MemberInfoActivity.this.startWxLogin();
    }
  };
  /**
   * Mirror of qqBindClickListener for WeChat. It checks the network, then offers replacement when
   * loginType equals "wxLogin" and unbinding otherwise.
   */
  View.OnClickListener wxBindClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
      if (!NetworkUtils.isNetworkAvailable(MemberInfoActivity.this)) {
        Toast.makeText(MemberInfoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        return;
      }

      if (MemberInfoActivity.this.loginType.equals("wxLogin")) {
        AccountDialog.Builder builder = new AccountDialog.Builder(MemberInfoActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否要替换微信？");
        builder.setCancelable(true);
        builder.setPositiveButton("替换", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
            MemberInfoActivity.this.startWxLogin();
          }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
          }
        });
        builder.create().show();
      } else {
        AccountDialog.Builder builder = new AccountDialog.Builder(MemberInfoActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否要解绑微信？");
        builder.setCancelable(true);
        builder.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
        	  qqBindDialog = AccountDialogUtils.showLoadingDialog(MemberInfoActivity.this, 15);

            // Same unbind call as the QQ branch, with "wx" as the link name.
            MemberInfoActivity.this.accountManager.unbindThirdParty(MemberInfoActivity.this, MemberInfoActivity.this.accountInfo.getAccessToken(), "wx", new SimpleActionListener()
            {
              @Override
              public void onSuccess() {
                AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.qqBindDialog);
              }

              @Override
              public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.qqBindDialog);
              }
            });
          }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
          }
        });
        builder.create().show();
      }
    }
  };

  /**
   * Sets the page title, hides the right title button and makes the left button close the page
   * through closeWithResult.
   */
  private void initTitleBar() {
    TextView titleView = findViewById(R.id.title_text_button);
    titleView.setText("个人资料");

    TextView rightButton = findViewById(R.id.title_right_button);
    rightButton.setVisibility(View.GONE);

    TextView backButton = findViewById(R.id.title_left_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View paramAnonymousView) {
    	  MemberInfoActivity.this.closeWithResult();
      }
    });
  }

  /**
   * Looks up each row inside its own parent layout, because rows reuse ids such as label_text and
   * content_text. In qqWxLayout the top row is QQ and the bottom is WeChat. In phonePswLayout the
   * top is phone and the bottom is password. refreshAccountView dereferences the fields cached
   * here, so this must run before loadAccountInfo.
   */
  private void initViews() {
    sexLayout = findViewById(R.id.sex_layout);
    logoLayout = findViewById(R.id.logo_layout);
    accountLayout = findViewById(R.id.account_layout);
    nickLayout = findViewById(R.id.nick_layout);
    phonePswLayout = findViewById(R.id.phone_psw_layout);
    qqWxLayout = findViewById(R.id.qq_wx_layout);

    qqWxLayout.findViewById(R.id.more_item_top_icon).setVisibility(View.GONE);
    qqWxLayout.findViewById(R.id.more_item_bottom_icon).setVisibility(View.GONE);

    // The variable names stand as they are. These four statements only set the fixed labels of the
    // sex, logo, account and nickname rows.
    TextView  qqLabel = sexLayout.findViewById(R.id.sex_label_text);
    qqLabel.setText("性别");

    TextView  qqLabel1 = logoLayout.findViewById(R.id.label_text);
    qqLabel1.setText(R.string.logo);

    TextView  qqLabel2 = accountLayout.findViewById(R.id.label_text);
    qqLabel2.setText(R.string.account);

    TextView qqLabel3 = nickLayout.findViewById(R.id.label_text);
    qqLabel3.setText(R.string.nickname);

    this.phonePswLayout.findViewById(R.id.more_item_top_icon).setVisibility(View.GONE);

    TextView topText = this.phonePswLayout.findViewById(R.id.more_item_top_text);
    topText.setText(R.string.cellphone);

    this.phonePswLayout.findViewById(R.id.more_item_bottom_icon).setVisibility(View.GONE);

    this.passwordActionText = this.phonePswLayout.findViewById(R.id.more_item_bottom_text);

    TextView topQQText = this.qqWxLayout.findViewById(R.id.more_item_top_text);
    topQQText.setText(R.string.tencent);

    TextView topTextWx = this.qqWxLayout.findViewById(R.id.more_item_bottom_text);
    topTextWx.setText(R.string.weixin);

    // Despite its id, save_layout opens the logout confirmation defined in saveClickListener.
    this.saveText = findViewById(R.id.save_layout);
    this.saveText.setOnClickListener(this.saveClickListener);
    
    this.logoImage = this.logoLayout.findViewById(R.id.status_icon);
    this.usernameText = this.accountLayout.findViewById(R.id.content_text);
    this.nicknameText = this.nickLayout.findViewById(R.id.content_text);
    this.phoneText = this.phonePswLayout.findViewById(R.id.more_item_right_first_text);
    // Same view as topText above. refreshAccountView later replaces the cellphone label with the
    // change-phone or bind-phone action text.
    this.phoneActionText = this.phonePswLayout.findViewById(R.id.more_item_top_text);
    this.phoneHintText = this.phonePswLayout.findViewById(R.id.more_item_right_second_text);
    this.qqStatusText = this.qqWxLayout.findViewById(R.id.more_item_right_first_text);
    // QQ and WeChat status texts are made visible here. refreshAccountView fills them with the
    // bound or unbound string.
    this.qqStatusText.setVisibility(View.VISIBLE);

    this.wxStatusText = this.qqWxLayout.findViewById(R.id.more_item_right_second_text);
    this.wxStatusText.setVisibility(View.VISIBLE);
    settingLayout = findViewById(R.id.setting_layout);
    settingLayout.setOnClickListener(settingClickListener());
    
  }

  /**
   * The repository decides which callbacks run. onStart shows the cached account at once, and
   * onAccountReady replaces it with the supplied one, each followed by a full refresh. onFinish
   * shows a relogin prompt that cannot be cancelled. Both of its buttons log out locally and
   * broadcast the logout action. Only OK also opens LoginActivity.
   */
  private void loadAccountInfo() {
    this.accountManager.loadAccount(new AccountActionListener() {
      @Override
      public void onStart() {
    	  MemberInfoActivity.this.accountInfo = MemberInfoActivity.this.accountManager.getCurrentAccount();
        MemberInfoActivity.this.refreshAccountView();
      }

      @Override
      public void onAccountReady(Account account)
      {
    	  MemberInfoActivity.this.accountInfo = account;
        MemberInfoActivity.this.refreshAccountView();
      }

      @Override
      public void onFinish()
      {
        AccountDialog.Builder builder = new AccountDialog.Builder(MemberInfoActivity.this);
        builder.setTitle("提示");
        builder.setMessage(MemberInfoActivity.this.getResources().getString(R.string.relogin));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
        	  MemberInfoActivity.this.accountManager.logout();
        	  // The same logout action is broadcast by saveClickListener and by the request 7
        	  // branch.
        	  MemberInfoActivity.this.sendBroadcast(new Intent("doudou.action.account.logout"));

            Intent intent = new Intent(MemberInfoActivity.this, LoginActivity.class);
            MemberInfoActivity.this.startActivity(intent);
            MemberInfoActivity.this.closeWithResult();
          }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
        	  MemberInfoActivity.this.accountManager.logout();
              MemberInfoActivity.this.sendBroadcast(new Intent("doudou.action.account.logout"));

            MemberInfoActivity.this.closeWithResult();
          }
        });
        builder.create().show();
      } } );
  }

  /**
   * Rebinds every row listener on each call, so a state change also swaps the handler. For
   * example, a QQ row with an empty getQqOpenId gets qqLoginClickListener. After a refresh where
   * the id is set, it gets qqBindClickListener.
   */
  private void refreshAccountView() {
	  // The bind listeners compare loginType with "qqLogin" and "wxLogin" to decide whether to
	  // offer replace or unbind. It is recomputed every time the view refreshes.
	  loginType = this.accountInfo.getLoginType();
    this.nickLayout.setOnClickListener(this.nicknameClickListener);
    this.accountLayout.setOnClickListener(this.accountClickListener);
    this.logoLayout.setOnClickListener(this.headClickListener);
    this.sexLayout.setOnClickListener(this.sexClickListener);
    this.nickLayout.setVisibility(View.VISIBLE);
    this.accountLayout.setVisibility(View.VISIBLE);
    this.phoneText.setVisibility(View.VISIBLE);
    this.phoneHintText.setVisibility(View.GONE);

    // An empty icon shows account_default_head. A non-empty icon takes one of the two branches
    // below.
    if (!StringUtils.isEmpty(this.accountInfo.getIconUrl())) {
      String  memberId = this.accountInfo.getIconUrl();
      if (memberId.contains("http")) {
    	  // An icon containing "http" is treated as an image URL and loaded into logoImage
    	  // with a circle crop. The current drawable is kept as the placeholder while it loads.
    	  com.bumptech.glide.RequestBuilder requestManager = com.bumptech.glide.Glide.with(this)
          .load(this.accountInfo.getIconUrl())
          .transform(new CircleCropTransform(this))
          .placeholder(this.logoImage.getDrawable())
          .skipMemoryCache(false)
          .dontAnimate();
        requestManager.into(this.logoImage);
      }
      else {
        try {
          // Any other icon is used as the name of a public static int field on class
          // R.drawable, and that int is set as the image resource. If the field
          // is missing, or reading it throws, the default head is shown.
          Class  presInfoClass = R.drawable.class;
          Field field = presInfoClass.getField(this.accountInfo.getIconUrl());
          // The field is static, so the object passed to getInt is ignored and the drawable's
          // resource id is returned.
          this.logoImage.setImageResource(field.getInt(field));
        } catch (Exception e) {
          this.logoImage.setImageResource(R.drawable.account_default_head);
        }
      }
    } else {
      this.logoImage.setImageResource(R.drawable.account_default_head);
    }

    if (StringUtils.isEmpty(this.accountInfo.getNickname()))
      this.nicknameText.setText(R.string.no_nickname);
    else {
      this.nicknameText.setText(this.accountInfo.getNickname());
    }

    // On the phone and password group, the bottom row always opens the password screen and the top
    // row always ends up with phoneClickListener. The null assignment is immediately overwritten.
    this.phonePswLayout.findViewById(R.id.bottom_layout).setOnClickListener(this.accountClickListenerForPassword);
    this.phonePswLayout.findViewById(R.id.top_layout).setOnClickListener(null);
    this.phonePswLayout.findViewById(R.id.arrow_icon_bottom_first).setVisibility(View.VISIBLE);
    this.phonePswLayout.findViewById(R.id.top_layout).setOnClickListener(this.phoneClickListener);

    // The bound mobile is shown as the phone number. Its presence decides between the
    // change-phone and bind-phone actions.
    String accessToken = this.accountInfo.getMobile();
    if (!StringUtils.isEmpty(accessToken)) {
      this.phoneText.setText(accessToken);
      this.phoneActionText.setText("更换手机");
    } else {
      this.phoneText.setText(R.string.account_unbind);
      this.phoneActionText.setText("绑定手机");
    }

    this.qqWxLayout.findViewById(R.id.arrow_icon_bottom_first).setVisibility(View.VISIBLE);
    this.qqWxLayout.findViewById(R.id.arrow_icon_bottom_second).setVisibility(View.VISIBLE);

    // The QQ row's bound state follows getQqOpenId. The WeChat row's bound state follows
    // getWxOpenId.
    if (StringUtils.isEmpty(this.accountInfo.getQqOpenId())) {
      this.qqStatusText.setText(R.string.account_unbind);
      this.qqWxLayout.findViewById(R.id.top_layout).setOnClickListener(this.qqLoginClickListener);
    } else {
      this.qqStatusText.setText(R.string.account_bind);
      this.qqWxLayout.findViewById(R.id.top_layout).setOnClickListener(this.qqBindClickListener);
    }

    if (StringUtils.isEmpty(this.accountInfo.getWxOpenId())) {
      this.wxStatusText.setText(R.string.account_unbind);
      this.qqWxLayout.findViewById(R.id.bottom_layout).setOnClickListener(this.wxLoginClickListener);
    } else {
      this.wxStatusText.setText(R.string.account_bind);
      this.qqWxLayout.findViewById(R.id.bottom_layout).setOnClickListener(this.wxBindClickListener);
    }

    // usernameText shows getMemberName. The rename result from request 3 writes into the same field.
    this.usernameText.setText(this.accountInfo.getMemberName());

    // The same label choice as in the request 6 result. It depends only on isEmptyPwd.
    if (this.accountInfo.isEmptyPwd())
      this.passwordActionText.setText("设置密码");
    else {
      this.passwordActionText.setText("修改密码");
    }

    // Runs last so the sex row, and sexValue, follow the refreshed accountInfo.
    updateSexDisplay();
  }

  /**
   * A new IWXAPI is created on each call. The app id is unregistered and then registered again
   * before any request is sent.
   */
  private void registerWxApp() {
    this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    this.wxApi.unregisterApp();
    this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
  }

  /**
   * Sends the sex chosen in the dialog as a form string. For example, token T and sexValue 1 give
   * "access_token=T&sex=1&appId=43". The account's access token comes from the repository's
   * current account, even though the local variable is named newEmail.
   */
  private void submitSex() {
    String newEmail = this.accountManager.getCurrentAccount().getAccessToken();
    int newSex = this.sexValue;
    String str = "access_token=" + newEmail + "&sex=" + newSex + "&appId=" + "43";

    // Only onSuccess writes the new sex into accountInfo, persists it with saveAccount and redraws
    // the row. On failure, accountInfo keeps the old sex while sexValue keeps the dialog's choice.
    this.accountManager.saveMemberInfo(str, new SimpleActionListener() {
      @Override
      public void onFailure() {
      }

      @Override
      public void onSuccess() {
    	  MemberInfoActivity.this.accountInfo.setSex(MemberInfoActivity.this.sexValue);
    	  MemberInfoActivity.this.accountManager.saveAccount(MemberInfoActivity.this.accountInfo);

    	  MemberInfoActivity.this.updateSexDisplay();
      }
    });
  }

  /**
   * Maps getSex 0 and 1 to the label, icon and sexValue. Any other value leaves the label empty
   * and sexValue unchanged. The icon is set only when sexValue is not 2, so with the initial 2 and
   * an unknown sex the icon stays as it was.
   */
  private void updateSexDisplay() {
    String stringSex = "";
    int bgResource = 0;

    if (this.accountInfo.getSex() == 0) {
      stringSex = "男";
      bgResource = R.drawable.sex_man;
      this.sexValue = 0;
    } else if (this.accountInfo.getSex() == 1) {
      stringSex = "女";
      bgResource = R.drawable.sex_female;
      this.sexValue = 1;
    }
    TextView sexTextView = this.sexLayout.findViewById(R.id.sex_type);
    sexTextView.setText(stringSex);

    if (this.sexValue != 2) {
      ImageView iconImageView = this.sexLayout.findViewById(R.id.sex_type_icon);
      iconImageView.setBackgroundResource(bgResource);
    }
  }

  /**
   * Shows the current sexValue as selected, or nothing when it is 2. Tapping a row writes sexValue
   * at once. Only the confirm button sends it through submitSex, and touching outside just closes
   * the dialog.
   */
  private void showSexDialog(Context context) {
    final AccountDialog dialog = new AccountDialog(context, R.style.customAlertDialog);

    LayoutInflater inflater = LayoutInflater.from(context);
    View layout = inflater.inflate(R.layout.account_setting_sex, null);
    dialog.setContentView(layout);

    dialog.setCanceledOnTouchOutside(true);
    final ImageView manSelected = layout.findViewById(R.id.sex_man_selected);
    final ImageView femaleSelected = layout.findViewById(R.id.sex_female_selected);

    if (this.sexValue == 0) {
      manSelected.setVisibility(View.VISIBLE);
      femaleSelected.setVisibility(View.GONE);
    } else if (this.sexValue == 1) {
      manSelected.setVisibility(View.GONE);
      femaleSelected.setVisibility(View.VISIBLE);
    } else {
      manSelected.setVisibility(View.GONE);
      femaleSelected.setVisibility(View.GONE);
    }

    RelativeLayout manL = layout.findViewById(R.id.man_layout);
    manL.setOnClickListener(new View.OnClickListener() {
      public void onClick(View paramAnonymousView) {
    	  MemberInfoActivity.this.sexValue = 0;
        manSelected.setVisibility(View.VISIBLE);
        femaleSelected.setVisibility(View.GONE);
      }
    });
    RelativeLayout femaleL = layout.findViewById(R.id.female_layout);
    femaleL.setOnClickListener(new View.OnClickListener() {
      public void onClick(View paramAnonymousView) {
    	  MemberInfoActivity.this.sexValue = 1;
        manSelected.setVisibility(View.GONE);
        femaleSelected.setVisibility(View.VISIBLE);
      }
    });
    TextView confirmL = layout.findViewById(R.id.confirm_layout);
    confirmL.setOnClickListener(new View.OnClickListener() {
      public void onClick(View paramAnonymousView) {
    	  MemberInfoActivity.this.submitSex();

        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Reads getMobile at click time. Without a number it opens BindPhoneActivity under request 2
   * with bind=true. With one it opens ModifyPhoneNumActivity under request 4, passing the number
   * and the member name. onActivityResult has no branch for requests 2 and 4.
   */
  View.OnClickListener phoneClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
      if (!NetworkUtils.isNetworkAvailable(MemberInfoActivity.this)) {
        Toast.makeText(MemberInfoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        return;
      }

      if (StringUtils.isEmpty(MemberInfoActivity.this.accountInfo.getMobile())) {
    	  	Intent  bindPhoneIntent = new Intent();
    	  	bindPhoneIntent.putExtra("bind", true);
    	  	bindPhoneIntent.setClass(MemberInfoActivity.this, BindPhoneActivity.class);
    	  	MemberInfoActivity.this.startActivityForResult(bindPhoneIntent, 2);
      }
      else {
    	  Intent  changePhoneIntent = new Intent();
    	  changePhoneIntent.putExtra("phone_num", MemberInfoActivity.this.accountInfo.getMobile());
    	  changePhoneIntent.putExtra("nick_name", MemberInfoActivity.this.accountInfo.getMemberName());
    	  changePhoneIntent.setClass(MemberInfoActivity.this, ModifyPhoneNumActivity.class);
    	  MemberInfoActivity.this.startActivityForResult(changePhoneIntent, 4);
      }
    }
  };

  /**
   * Opens the sex picker instead of a separate screen. The chosen value is saved through
   * submitSex.
   */
  View.OnClickListener sexClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
    	MemberInfoActivity.this.showSexDialog(MemberInfoActivity.this);
    }
  };
  /**
   * Opens NickActivity under request 1 with the current nickname. That result branch ignores
   * resultCode and applies any returned "nick" extra.
   */
  View.OnClickListener nicknameClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
      Intent  modifyNickIntent = new Intent();
      modifyNickIntent.putExtra("nick", MemberInfoActivity.this.accountInfo.getNickname());
      modifyNickIntent.setClass(MemberInfoActivity.this, NickActivity.class);
      MemberInfoActivity.this.startActivityForResult(modifyNickIntent, 1);
    }
  };

  /**
   * Confirmation before logging out, with no cancel by outside touch. On OK, a loading dialog is
   * shown, the local account is cleared, the logout broadcast is sent and the result is set. The
   * page finishes only when logoutRemote reports success or failure.
   */
  View.OnClickListener saveClickListener = new View.OnClickListener() {
    public void onClick(View paramAnonymousView) {
      AccountDialog.Builder builder = new AccountDialog.Builder(MemberInfoActivity.this);
      builder.setTitle("提示");
      builder.setMessage("退出将无法使用云同步功能，请确认是否要退出？");
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
          final TimeoutDialog  logoutDialog = AccountDialogUtils.createLoadingDialog(MemberInfoActivity.this, "", "正在退出账号...");
          logoutDialog.show();

          // A new repository instance performs the logout. The account is read before logout
          // so its access token can still be sent with the logout request.
          final AccountRepository accountManager = new AccountRepository(MemberInfoActivity.this);
          // getCurrentAccount is called before logout. The dereference of account on the
          // logoutRemote call depends on it returning an account.
          Account account = accountManager.getCurrentAccount();
          accountManager.logout();

          MemberInfoActivity.this.sendBroadcast(new Intent("doudou.action.account.logout"));
          MemberInfoActivity.this.setResult(-1);
          accountManager.logoutRemote(MemberInfoActivity.this, account.getAccessToken(), new SimpleActionListener()
          {
            @Override
            public void onSuccess() {
              logoutDialog.cancel();
              MemberInfoActivity.this.finish();
            }

            @Override
            public void onFailure() {
              logoutDialog.cancel();
              MemberInfoActivity.this.finish();
            } } );
        }
      });
      builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
        }
      });
      builder.create().show();
    }
  };
  /**
   * 2 means no known sex yet. updateSexDisplay sets it to 0 or 1 from the account, and the sex
   * dialog sets it when a row is tapped.
   */
  int sexValue = 2;

  /**
   * Listens for the account-info, bind and unbind success actions. Registration goes through
   * AppUtils.registerAppReceiver, while unregisterAccountReceiver calls unregisterReceiver
   * directly.
   */
  public void registerAccountReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("doudou.action.account.info.success");
    intentFilter.addAction("doudou.action.bind.success");
    intentFilter.addAction("doudou.action.unbind.success");
    AppUtils.registerAppReceiver(this, this.accountReceiver, intentFilter);
  }

  public void unregisterAccountReceiver() {
    unregisterReceiver(this.accountReceiver);
  }

  /**
   * Request 11101 is forwarded to the QQ SDK first and is not part of the else chain, so it also
   * falls through to the checks below. super runs last for every request code.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 11101) {
    	Tencent.onActivityResultData(requestCode, resultCode, data, this.qqLoginListener);
    }
    
    if (requestCode == 5) {
    	// Modify head portrait
      if (resultCode == RESULT_OK) {
        // The returned icon is applied to the image only as a drawable field name. A value
        // containing http fails the lookup, the empty catch leaves logoImage unchanged, and
        // accountInfo still stores the value.
        this.headIconName = data.getStringExtra("icon");
        if (this.headIconName != null) {
          this.accountInfo.setIconUrl(this.headIconName);
        }
        
        try {
          Class presInfoClass = R.drawable.class;
          Field field = presInfoClass.getField(this.headIconName);
          this.logoImage.setImageResource(field.getInt(field));
        }
        catch (Exception e)
        {
        }
      }

    } else if (requestCode == 1) {
    	// Modify nickname
      if ((data != null) && (data.hasExtra("nick"))) {
        // A null extra value leaves both accountInfo and the text as they were.
        this.nickName = data.getStringExtra("nick");
        if (this.nickName != null) {
          this.accountInfo.setNickname(this.nickName);
          this.nicknameText.setText(this.nickName);
        }
      }

    } else if (requestCode == 3) {
    	// Change account name
      if ((resultCode == RESULT_OK) && (data != null) && (data.hasExtra("memberName"))) {
        String memberName = data.getStringExtra("memberName");
        if (!StringUtils.isEmpty(memberName)) {
          this.accountInfo.setMemberName(memberName);
          this.usernameText.setText(memberName);
          // Removing the listener and arrow stops a second rename from this page.
          if (this.accountLayout != null) {
            this.accountLayout.setOnClickListener(null);
            this.accountLayout.findViewById(R.id.arrow_icon).setVisibility(View.GONE);
          }
        }
      }
    }
    else if (requestCode == 6) {
    	// Modify password callback
      if (resultCode == RESULT_OK) {
    	  // setEmptyPwd(false) runs first, so the check below always picks the modify-password
    	  // label.
    	  accountInfo.setEmptyPwd(false);
        if (this.accountInfo.isEmptyPwd())
          this.passwordActionText.setText("设置密码");
        else {
          this.passwordActionText.setText("修改密码");
        }
      }
    } else if (requestCode == 7) {
      if (resultCode == RESULT_OK) {
    	  // Clears the local account with a fresh repository, broadcasts the logout and finishes
    	  // with RESULT_OK, without the custom exit animation of closeWithResult.
    	  new AccountRepository(this).logout();
		  sendBroadcast(new Intent("doudou.action.account.logout"));

		  setResult(RESULT_OK);
		  finish();
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * closeWithResult already sets RESULT_OK and finishes. The super call still runs the default
   * back handling afterwards.
   */
  public void onBackPressed()
  {
    closeWithResult();
    super.onBackPressed();
  }

  /**
   * Order matters here. The layout must be inflated before initTitleBar and initViews look up
   * views. initViews must fill the fields before loadAccountInfo, which can call
   * refreshAccountView synchronously from onStart.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    int themeType = new CalendarPreferences(this).getThemeType();
    // A theme type of 0 passes true to the status bar helper, and any other value passes false.
    // Both use the skin's title_bg_color with its resource default.
    if (themeType == 0)
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
      else {
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
      }
    // Tencent.setIsPermissionGranted is called before createInstance builds the QQ API handle.
    Tencent.setIsPermissionGranted(true);
    this.tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

    this.accountManager = new AccountRepository(this);

    setContentView(R.layout.account_third_account);

    // The result is RESULT_OK from the start, so the caller sees OK however this page is closed.
    setResult(RESULT_OK);

    initTitleBar();
    initViews();
    registerAccountReceiver();
    loadAccountInfo();
  }

  protected void onDestroy()
  {
    unregisterAccountReceiver();
    super.onDestroy();
  }

  /**
   * setIntent stores the new intent, so later getIntent calls return it instead of the one the
   * activity was created with.
   */
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    setIntent(intent);
  }

  protected void onResume() {
    super.onResume();
  }

  /**
   * Runs for the three actions registered in registerAccountReceiver. It closes any login progress
   * dialog, makes sure the repository exists, reloads the current account and redraws the whole
   * page. Changes made by binding, unbinding or account-info refreshes become visible here.
   */
  class AccountInfoReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      // The filter already limits delivery to these actions. The check repeats it, so any other
      // action is ignored.
      if ((intent.getAction().equals("doudou.action.account.info.success")) || (intent.getAction().equals("doudou.action.bind.success")) || (intent.getAction().equals("doudou.action.unbind.success"))) {
        AccountDialogUtils.dismissDialogSafely(MemberInfoActivity.this.loadingDialog);

        if (MemberInfoActivity.this.accountManager == null) {
        	MemberInfoActivity.this.accountManager = new AccountRepository(context);
        }

        MemberInfoActivity.this.accountInfo = MemberInfoActivity.this.accountManager.getCurrentAccount();

        MemberInfoActivity.this.refreshAccountView();
      }
    }
  }
}
