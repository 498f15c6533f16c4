/*
 * Hosts a Cocos2d-x game in an Android activity and connects it to the UC game SDK for
 * initialization, login, payment, logout, exit and role-data reporting, alongside Crashlytics and
 * TalkingData analytics. Requests arrive in handle() as JSON strings carrying a "type" field, and
 * results go back through Cocos2dxHelper.sendAlert2 as JSON strings of the same shape. onCreate
 * configures the SDK and starts initSDK(). Login waits on init through the flags mInitSucc and
 * mInitLogin, so a login requested before init succeeds is run later from the init callback. After
 * a successful login the floating button is created and shown; onDestroy or the exit callback
 * destroys it.
 */
package com.drasano.westsidestory;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.crashlytics.android.Crashlytics;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WestsideStory extends Cocos2dxActivity{
	
	private String TAG = "WestsideStory";
	
	
	/**
	 * Game id passed both to the SDK parameters in onCreate and, as sdk_gameId, in the login
	 * message sent to the game.
	 */
	private int gameId = 630701;
	//固定参数
    private boolean isDebug = false;//true为测试模式，false为正式模式
    
    /**
     * Order id of the most recent sdk_pay request, overwritten by each new one.
     */
    private String gameOrderId = "";
    
    private GameParamInfo gameParamInfo;
    
    /**
     * Becomes true only inside the init callback on code 0 and is never reset in this class, so
     * once set, every new_login goes straight to initLogin().
     */
    private boolean mInitSucc = false;    // 是否初始化成功标记
    /**
     * Pending-login request: set by handle() before retrying init, read by the init callback, and
     * cleared at the start of initLogin().
     */
    private boolean mInitLogin = false;
    
    static {
        // Loads the native game library when the class is loaded, before any instance of the
        // activity exists.
        System.loadLibrary("cocos2dcpp");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// Crash reporting and TalkingData analytics start before any SDK setup, with "uc" as the
		// TalkingData channel.
		Crashlytics.start(this);
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "uc");//"uc" 渠道号
		
		// Kept in a field because initSDK() can run again later from handle() and reuses these
		// same parameters.
		gameParamInfo = new GameParamInfo();
        gameParamInfo.setGameId(gameId);
        gameParamInfo.setServerId(0);
        
        FeatureSwitch fs = new FeatureSwitch( true, false );
        gameParamInfo.setFeatureSwitch(fs);
		
		// Orientation, logout listener and login UI are set before initSDK(); if one of these
		// calls throws UCCallbackListenerNullException, the remaining calls and initSDK() are
		// skipped.
		try {
			// 注销回调通知，如果设置了回调listener， 账号登录后，账号注销时会有通知
            UCCallbackListener<String> logoutListener = new UCCallbackListener<String>() {
                public void callback(int statuscode, String data) {
                    // 注销通知不做处理
                }
            };
            
            UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
            UCGameSDK.defaultSDK().setLogoutNotifyListener(logoutListener);
            // 设置登录界面的形式
            UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);

            initSDK();
        } catch (UCCallbackListenerNullException e) {
        }
	}

    /**
     * SDK初始化
     * */
    public void initSDK() {
		try {
			// UCLogLevel.DEBUG is passed in both modes, while isDebug selects the SDK's test or
			// production mode. A non-zero code leaves mInitSucc false, so the next new_login calls
			// initSDK() again.
			UCGameSDK.defaultSDK().initSDK(this, UCLogLevel.DEBUG, isDebug, gameParamInfo, new UCCallbackListener<String>() {
						public void callback(int code, String msg) {
							System.out.println("msg:"+msg);
							switch (code) {
							case 0:
								mInitSucc = true;
								if (mInitLogin){
									initLogin();
								}
								break;
							default:
								break;
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

    
    /**
     * 打开登录界面，登录成功后通知游戏并显示悬浮按钮
     * */
    public void initLogin() {
    	mInitLogin = false;
    	
        try {
            // Only code 0 is acted on; any other code sends nothing to the game and leaves the
            // floating button hidden.
            UCGameSDK.defaultSDK().login(this, new UCCallbackListener<String>() {
                public void callback(int code, String msg) {
                	if(code == 0) {
                		// With gameId 630701 the message becomes
                		// {"type":"sdk_login","data":{"sdk_sid":sid,"sdk_uid":sid,"login_mod":"uc","sdk_gameId":630701}}.
                		String sid = UCGameSDK.defaultSDK().getSid();
                		//将sid同时充当uid来验证登陆
                		JSONObject resObj = new JSONObject();
                		try {
                			resObj.put("type", "sdk_login");
                			JSONObject data = new JSONObject();
                			data.put("sdk_sid",sid);
                			data.put("sdk_uid",sid);
                			data.put("login_mod", "uc");                			
                			data.put("sdk_gameId", gameId);
							resObj.put("data", data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                		Cocos2dxHelper.sendAlert2(resObj.toString());
                		
                		// 用户登录成功，显示悬浮按钮
                		ucSdkCreateFloatButton();
                		ucSdkShowFloatButton();
                	}
                    
                }
            });
        } catch (UCCallbackListenerNullException e) {
        }
    }
	
    /**
     * Dispatches on the "type" field; unknown types, recodeUserInfo and switch_login do nothing.
     * Only return_login fills resObj, which is sent after the branches. A malformed string or a
     * missing key throws JSONException, which is caught and printed, so the branch stops and
     * nothing further is sent.
     */
    public void handle(String alert) {	
    	Log.d(TAG, "alert: = "+alert);
    	JSONObject resObj = null;
		try {			
			JSONObject alertObj = new JSONObject(alert);
			String alertType = alertObj.getString("type");
			if(alertType.equals("new_login")) {
				if(!mInitSucc) {
					// Set before initSDK() so that the init callback opens the login screen once it
					// reports code 0. initLogin() clears it, so one request gives one login.
					mInitLogin = true;
					// 初始化SDK, 初始化成功后打开登陆界面
					initSDK();
				} else {
					initLogin();
				}				
			} else if(alertType.equals("recodeUserInfo")) {
				//不需要记录用户信息
			} else if(alertType.equals("switch_login")) {
				
			} else if(alertType.equals("return_login")) {
				// After the SDK logout the game is told with {"type":"sdk_logout"}, sent at the
				// end of this method.
				UCGameSDK.defaultSDK().logout();
				
				resObj = new JSONObject();
    			resObj.put("type", "sdk_logout");
			} else if(alertType.equals("sdk_pay")) {				
				JSONObject data = alertObj.getJSONObject("data");
				PaymentInfo pInfo = new PaymentInfo();
				pInfo.setRoleId("102");			            
	            // Release mode charges the request's integer price as a float, e.g. price 30
	            // becomes 30.0; in debug mode every payment is 1.00.
	            float amount = !isDebug ? data.getInt("price") : (float)1.00;
	            pInfo.setRoleName("游戏角色名");
	            pInfo.setAmount(amount);
	            // Backslashes are stripped so an escaped URL with "\/" separators turns into plain
	            // "/" before it is used as the notify URL.
	            String serverUri = data.getString("call_url").replace("\\", "");
	            pInfo.setNotifyUrl(serverUri);
	            // This is kept in a field; the pay callback reports the order id of its own request.
	            gameOrderId = data.getString("orderid");	            	            
	            pInfo.setTransactionNumCP(gameOrderId);
	            
	            try {
		    			// Each pay call gets a new listener with its own resObjUC, so each payment
		    			// request builds its own pay_waiting message.
		    			UCGameSDK.defaultSDK().pay(getApplicationContext(), pInfo, new UCCallbackListener<OrderInfo>() {
		    				JSONObject resObjUC = new JSONObject();
		    				
	    		            public void callback(int statusCode, OrderInfo orderInfo) {
	    		            	/**
	    		            	 *  注意：支付完成之后不一定就支付成功，需要从游戏的服务器去获取 
	    		            	 */
	    		                    //根据返回码，判断支付状态。如果是0点不一定就表示用户已经支付成功，这时只是SDK已经完成了支付的流程
	    		            		if(statusCode == 0 && orderInfo != null) {
	    	    		            	// These order details are only logged; the message to the
	    	    		            	// game carries just the order id taken from pInfo.
	    	    		            	String orderId = orderInfo.getOrderId();  
	    	    		                float orderAmount = orderInfo.getOrderAmount();
	    	    		                int payWay = orderInfo.getPayWay();
	    	    		                String payWayName = orderInfo.getPayWayName();
	    	    		                 
	    	    		                 String text = "Order Result: "+"OrderId="+orderId+", Amount="+orderAmount+", PayWayId="+payWay+", PayWayName="+payWayName;
	    	    		                 Log.d(TAG, text);	    	    		                 
	    	    		                 // 通知游戏等待支付结果
	    	    		                 try {
												resObjUC.put("type", "pay_waiting");
												JSONObject dataTmp = new JSONObject();
												dataTmp.put("orderid",pInfo.getTransactionNumCP());				
												resObjUC.put("data", dataTmp);	
											} catch (JSONException e) {
												e.printStackTrace();
											}	
	    	    		                 	    	    		                 
	    	    		                 if(resObjUC != null) {
	    	    		                	 Cocos2dxHelper.sendAlert2(resObjUC.toString());
	    	    		                 }
	    		            	}
	    		            }
		    			});
	            } catch (UCCallbackListenerNullException e) {
	            	e.printStackTrace();
	            }
			} else if(alertType.equals("track_event")) {
				// Each role-event branch copies roleId, roleName, roleLevel, zoneId and zoneName
				// from params as strings and submits them under loginGameRole; a missing key
				// throws JSONException and nothing is submitted.
				JSONObject data = alertObj.getJSONObject("data");
				String event = data.getString("event");
				JSONObject params = data.getJSONObject("params");
				JSONObject jsonExData = new JSONObject();
				// Events starting with "uc_" other than uc_level_up and uc_create_role are handled
				// here; those two fall through to their own branches below.
				if(event.startsWith("uc_") && !event.equals("uc_level_up") && !event.equals("uc_create_role")) {
					jsonExData.put("roleId", params.getString("roleId"));
					jsonExData.put("roleName", params.getString("roleName"));
					jsonExData.put("roleLevel", params.getString("roleLevel"));
					jsonExData.put("zoneId", params.getString("zoneId"));
					jsonExData.put("zoneName", params.getString("zoneName"));
					// submitType：loginGameRole 表示角色进入游戏
					UCGameSDK.defaultSDK().submitExtendData("loginGameRole",jsonExData);
				} else if(event.equals("uc_enter_game")) {
					// UC统计-进入游戏大厅-数据上报
					jsonExData.put("roleId", params.getString("roleId"));
					jsonExData.put("roleName", params.getString("roleName"));
					jsonExData.put("roleLevel", params.getString("roleLevel"));
					jsonExData.put("zoneId", params.getString("zoneId"));
					jsonExData.put("zoneName", params.getString("zoneName"));
					UCGameSDK.defaultSDK().submitExtendData("loginGameRole",jsonExData);
				} else if(event.equals("uc_level_up")) {
					//角色升级-必要数据上报
					jsonExData.put("roleId", params.getString("roleId"));
					jsonExData.put("roleName", params.getString("roleName"));
					jsonExData.put("roleLevel", params.getString("roleLevel"));
					jsonExData.put("zoneId", params.getString("zoneId"));
					jsonExData.put("zoneName", params.getString("zoneName"));
					// roleLevelMTime：角色升级时间
					jsonExData.put("roleLevelMTime", System.currentTimeMillis());
					UCGameSDK.defaultSDK().submitExtendData("loginGameRole",jsonExData);
				} else if(event.equals("uc_create_role")) {
					//角色创建-必要数据上报
					jsonExData.put("roleId", params.getString("roleId"));
					jsonExData.put("roleName", params.getString("roleName"));
					jsonExData.put("roleLevel", params.getString("roleLevel"));
					jsonExData.put("zoneId", params.getString("zoneId"));
					jsonExData.put("zoneName", params.getString("zoneName"));
					// roleCTime：角色创建时间
					jsonExData.put("roleCTime", System.currentTimeMillis());
					UCGameSDK.defaultSDK().submitExtendData("loginGameRole",jsonExData);
				} 
			}
			
			if(resObj != null) {
				Cocos2dxHelper.sendAlert2(resObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}   	
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event opens the SDK exit flow and is consumed; repeats from a
		// held key and all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ucSdkExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
    /**
     * SDK退出
     * 
     * */
    private void ucSdkExit() {
        // On -702 the floating button is destroyed and the process ends with System.exit(0); -703
        // and any other code leave the game running.
        UCGameSDK.defaultSDK().exitSDK(this, new UCCallbackListener<String>() {
            public void callback(int code, String msg) {
                switch (code) {
                case -703:
                    //UC二次的展示，显示的是游戏的原有界面。不进行处理
                    break;
                case -702:
                    ucSdkDestoryFloatButton();
                    System.exit(0);
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    private void ucSdkDestoryFloatButton() {
        // Posted to the UI thread so the SDK call runs there whichever thread calls this helper.
        runOnUiThread(new Runnable() {  
            public void run() {
                UCGameSDK.defaultSDK().destoryFloatButton(WestsideStory.this);
            }  
        });  
    }
    
    private void ucSdkCreateFloatButton() {
        // Posted to the UI thread like the other float-button helpers; a creation failure is only
        // printed, and the show call that follows still runs.
        runOnUiThread(new Runnable() {  
            public void run() {
            	try {
					UCGameSDK
							.defaultSDK()
							.createFloatButton(WestsideStory.this, new UCCallbackListener<String>() {
								public void callback(int statuscode, String data) {
									Log.d("SelectServerActivity`floatButton Callback", "statusCode == "
											+ statuscode + "  data == " + data);
								}
							});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
            }  
        });  
    }
    
    private void ucSdkShowFloatButton() {
        runOnUiThread(new Runnable() {  
            public void run() {
                try {
					UCGameSDK.defaultSDK().showFloatButton(WestsideStory.this, 0, 15, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
            }  
        });  
        
    }
    
    @Override  
    protected void onDestroy() {  
        super.onDestroy();
        // Called directly because Android runs onDestroy on the UI thread.
        UCGameSDK.defaultSDK().destoryFloatButton(this);
    } 
    
    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// TalkingData session timing follows the activity lifecycle: resumed here and paused in
		// onPause.
		TalkingDataGA.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
	}

}
