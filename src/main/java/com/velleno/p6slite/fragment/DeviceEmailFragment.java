/*
 * Shows and edits a device's SMTP alarm-mail settings, either through a full form or through a
 * short quick-bind form that fills in server presets from a type string. On start it picks the
 * device by list position, registers a broadcast receiver and sends a GET for the email config.
 * The reply is parsed into the shared EMAIL model mEmail and pushed into the widgets. Saving, from
 * the Apply button or the host's callback, copies widget values back into mEmail, validates them,
 * builds an XML body and sends a PUT; the test button sends a test-mail request instead. Each
 * request shows a non-cancelable dialog that the matching ResponseStatus broadcast dismisses, or
 * that a delayed handler message dismisses after 10 or 15 seconds with a timeout toast.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.EMAIL;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the host activity's save listener: callback() runs the same PUT path as the Apply
 * button, but first applies the quick-bind presets when isBindEmail is set.
 */
public class DeviceEmailFragment extends BaseFragment implements View.OnClickListener , DeviceConfigActivity.OnSaveIVClickListener {

    //P2P 指令格式
    private static final String GET_EMAIL = "GET /Network/Email";
    /**
     * Request lines for the device. A PUT is sent as the request line, a blank line ("\r\n\r\n")
     * and then the XML body built by responseXmlString.
     */
    private static final String PUT_EMAIL = "PUT /Network/Email";
    private static final String TEST_EMAIL = "PUT /System/SendTestEmail";
    //xml父级节点
    private static final String GET_EMAIL_XML = "EMail";
    /**
     * Substrings matched against the requestURL of a ResponseStatus reply, to tell a save result
     * from a test-mail result; GET_EMAIL_XML is instead searched for in the reply body to spot a
     * config reply.
     */
    private static final String PUT_EMAIL_XML = "/Network/Email";
    private static final String TEST_EMAIL_XML = "/System/SendTestEmail";
    /**
     * Message code the handler acts on; the delayed runnables send it only while their dialog is
     * still showing.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;//设置信息

    private TextView tvEnableMailAlarm;
    private Spinner spEncrypt;
    private Spinner spInterval;
    private EMAIL mEmail;
    private Dialog saveDialog;
    private Dialog testDialog;
    private Dialog exitDialog;
    /**
     * Indexed by the encryption spinner position to get the SMTPTLS text sent to the device, e.g.
     * position 2 gives "TLS"; its order must match the R.array.dev_email_smtpTLS entries.
     */
    private String[] arrayEncrypt = {"off", "on", "TLS", "STARTTLS"};
    /**
     * Minutes per interval spinner position; getData multiplies by 60, so position 2 sends 5 * 60
     * = 300.
     */
    private int[] arrayInterval = {1, 3, 5, 10};
    private EditText etPort, etServer, etSenderAdd, etSenderPwd, etTopic, etMessage, etReceiver1, etReceiver2, etReceiver3;
    /**
     * Filled by getData with the validated receivers in form order and emptied by
     * responseXmlString after each XML build, so it only carries addresses between those two
     * calls.
     */
    private List<String> listReceiver;
    private Button btnTest, btnSave;
    private DeviceInfo dev;
    private Activity mActivity;
    private int position;
    private boolean[] arrayEnable = {true, false};
    private LinearLayout layoutShow,layout_email_topic,layout_email_message,layout_email_interval;
    private Switch sb_frag_dev_email_set;
    private Switch sb_frag_dev_email_pic;
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    private EditText et_send_address,et_send_password;

    /**
     * Chooses between the quick-bind layout (linearLayout) and the full form (scrollView) in
     * initData, and the branch taken in callback(); set through setIsBindEmail before initData
     * runs.
     */
    private boolean isBindEmail = false;
    /**
     * Provider key compared against fixed strings in initData (hints) and callback() (server,
     * port, TLS presets); any other value leaves the hints and presets untouched.
     */
    private String type;



    //页面展示
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every widget and wires the listeners; no device data is read here, because mEmail
        // stays null until the GET reply arrives.
        View view = inflater.inflate(R.layout.fragment_dev_email, container, false);
        et_send_address = view.findViewById(R.id.et_send_address);
        et_send_password = view.findViewById(R.id.et_send_password);
        scrollView = view.findViewById(R.id.scrollView);
        linearLayout = view.findViewById(R.id.linearLayout);

        spEncrypt = view.findViewById(R.id.frag_dev_email_encript_sp);
        spInterval = view.findViewById(R.id.frag_dev_email_interval_sp);
        etPort = view.findViewById(R.id.frag_dev_email_port_tv);
        etServer = view.findViewById(R.id.frag_dev_mail_server_tv);
        etSenderAdd = view.findViewById(R.id.frag_dev_mail_sender_tv);
        etSenderPwd = view.findViewById(R.id.frag_dev_mail_pwd_tv);
        etTopic = view.findViewById(R.id.frag_dev_mail_topic_tv);
        etMessage = view.findViewById(R.id.frag_dev_mail_message_tv);
        etReceiver1 = view.findViewById(R.id.frag_dev_mail_address1);
        etReceiver2 = view.findViewById(R.id.frag_dev_mail_address2);
        etReceiver3 = view.findViewById(R.id.frag_dev_mail_address3);
        btnTest = view.findViewById(R.id.frag_dev_email_test);
        btnSave = view.findViewById(R.id.frag_dev_email_apply);
        layoutShow = view.findViewById(R.id.dev_set_email_control);
        sb_frag_dev_email_set = view.findViewById(R.id.sb_frag_dev_email_set);
        sb_frag_dev_email_pic = view.findViewById(R.id.sb_frag_dev_email_pic);
        tvEnableMailAlarm=view.findViewById(R.id.enable_mail_alarm);
        // Overrides the label text when LanguageTypeUtils reports English.
        if(LanguageTypeUtils.isEnglish(mActivity)){
            tvEnableMailAlarm.setText("Enable Mail Alarm");
        }


        layout_email_topic = view.findViewById(R.id.layout_email_topic);
        layout_email_message = view.findViewById(R.id.layout_email_message);
        layout_email_interval = view.findViewById(R.id.layout_email_interval);

        //绑定数据适配器
        spEncrypt.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_email_smtpTLS)));
        // Spinner entries come from string arrays; their positions must line up with arrayEncrypt
        // and arrayInterval, which getData indexes directly.
        spInterval.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_email_interval)));

        //是否选中
        sb_frag_dev_email_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips mEmail.enable on each toggle, and the null check skips this until the GET
                // reply has loaded mEmail. getData later re-reads the switch state, so the value
                // sent on save is the switch's checked state.
                if(mEmail!=null){
                    mEmail.enable=!mEmail.enable;
                }
                // Unchecking hides the whole settings block; getData still reads the hidden
                // fields.
                if (!isChecked) {
                    layoutShow.setVisibility(View.GONE);
                } else {
                    layoutShow.setVisibility(View.VISIBLE);
                }
            }
        });
        //是否附带截图
        sb_frag_dev_email_pic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the snapshot flag; like enable, getData overwrites it from the switch
                // before a save.
                if(mEmail!=null){
                    mEmail.img=!mEmail.img;
                }
            }
        });

        //输入框
        etSenderPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the password in mEmail as the user types, trimmed. getData does not read
                // this field, so this listener is how the full form's password reaches
                // responseXmlString.
                if (mEmail != null) {
                    mEmail.senderPwd = editable.toString().trim();
                }
            }
        });


        //选择器
        spEncrypt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Picking an encryption mode rewrites the port with a default: position 1 gives
                // 465, positions 2 and 3 give 587, and anything else gives 25. A port typed by
                // hand is replaced whenever the selection changes.
                if(i==1){
                   etPort.setText("465");
                }else if(i==2){
                    etPort.setText("587");
                }else if(i==3){
                    etPort.setText("587");
                }else{
                    etPort.setText("25");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Puts the caret at the start of the quick-bind address field and focuses it.
        et_send_address.setSelection(0);
        et_send_address.setFocusable(true);
        et_send_address.setFocusableInTouchMode(true);
        et_send_address.requestFocus();

        return view;
    }

    @Override
    protected void initData() {
        // mActivity is assigned here and used by the dialogs, the receiver and the handler, so
        // they need initData to have run first.
        mActivity = getActivity();
        regFilter();

        // In bind mode only the address and password fields are shown, and their hints follow the
        // type; the "qq" type also swaps the password hint for an SMTP-code prompt.
        if(isBindEmail){
            scrollView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            if("qq".equals(type)){
                et_send_address.setHint("Example@qq.com");
                et_send_password.setHint(getResources().getString(R.string.please_enter_smtp_code));
            }else if("yahu".equals(type)){
                et_send_address.setHint("Example@yahoo.com");
            }else if("gmail".equals(type)){
                et_send_address.setHint("Example@gmail.com");
            }else if("hotmail".equals(type)){
                et_send_address.setHint("Example@hotmail.com");
            }else if("163".equals(type)){
                et_send_address.setHint("Example@163.com");
            }else if("sina".equals(type)){
                et_send_address.setHint("Example@sina.com");
            }
        }else{
            scrollView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        }


        // setPosition must have been called before this, since position selects the device from
        // the shared list and every later command uses its id.
        dev = FList.getInstance().get(position);
        // Asks the device for its current email config, using the request line as both command and
        // tag; the reply comes back as a broadcast handled by receiver, which fills the form.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_EMAIL, GET_EMAIL);

        // Each dialog is built once and reused, and all three use the same layout. Making them
        // non-cancelable means only a reply or the timeout can close them.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            Window window = exitDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        if (saveDialog == null) {
            saveDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            Window window = saveDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            saveDialog.setCancelable(false);
        }
        if (testDialog == null) {
            testDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            testDialog.setContentView(R.layout.dialog_layout);
            Window window = testDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            testDialog.setCancelable(false);
        }
        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);

        // A new empty list for each initData call; getData appends to it and responseXmlString
        // clears it.
        listReceiver = new ArrayList<>();

        //如果设备不为一个通道 隐藏主题，信息，间隔
        if (dev.getChannelSize() > 1) {
            // On multi-channel devices the topic, message and interval rows are hidden, but
            // getData still reads their current values and sends them.
            layout_email_topic.setVisibility(View.GONE);
            layout_email_message.setVisibility(View.GONE);
            layout_email_interval.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Both buttons validate first and send nothing if validation fails; a toast from the
        // validator explains why.
        switch (v.getId()) {
            case R.id.frag_dev_email_apply:
                if (getData()) {
                    // getData has just filled mEmail and listReceiver, and responseXmlString
                    // consumes them, so the two calls must stay in this order.
                    String xml = PUT_EMAIL+"\r\n\r\n"+responseXmlString();
                    DevicesManage.getInstance().cmd902(dev.getDid(), xml, PUT_EMAIL);
                    saveDialog.show();
                    // If no save reply has dismissed saveDialog within 10 seconds, a TIME_OUT
                    // message shows the timeout toast and closes it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (saveDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                }
                break;
            case R.id.frag_dev_email_test:
                if (isInput()) {
                    // The test request has no body: only the request line and blank line are sent,
                    // and the same string serves as the tag. The device uses the config it already
                    // holds, so isInput checks the form but does not store it.
                    DevicesManage.getInstance().cmd902(dev.getDid(), TEST_EMAIL + "\r\n\r\n", TEST_EMAIL + "\r\n\r\n");
                    testDialog.show();
                    // The test gets a longer 15-second window before the timeout message fires.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (testDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 15000);
                }
                break;
            default:
                break;
        }
    }

    //判断是否输入正确
    private boolean isInput() {
        // Checks port and server on mEmail, while sender and receiver come from the fields. It
        // therefore reads the values last loaded or saved, not unsaved edits, and assumes the GET
        // reply has set mEmail.
        String sender = etSenderAdd.getText().toString().trim();
        String receiver = etReceiver1.getText().toString().trim();
        // An empty port or server rejects with the same "input required" toast as an empty
        // address.
        if (mEmail.smtpPort.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (mEmail.smtpServer.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (TextUtils.isEmpty(sender) || sender.length() <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        } else {//发件人
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", sender)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                return false;
            }
            if (sender.length() > 31 || sender.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                return false;
            }
        }
        // Only the first receiver is required for a test; receivers 2 and 3 are not checked here.
        if (TextUtils.isEmpty(receiver) || receiver.length() <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        } else {//收件人
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                return false;
            }
            if (receiver.length() > 31 || receiver.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                return false;
            }
        }
        return true;
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        // Listens for the single action that carries device replies; onDestroy undoes this
        // registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * 设置设备在列表中的位置
     */
    public void setPosition(int position) {
        // Index into the shared device list read by initData; set it before the fragment
        // initialises.
        this.position = position;
    }

    /**
     * 设置请求xml
     */
    private String responseXmlString() {

        //设置邮箱地址
        String recEmail = null;
        // Always sends three Receiver entries with IDs 1 to 3 and fills them in list order,
        // leaving the rest empty. If receivers 1 and 3 were filled and 2 left blank, the list is
        // [r1, r3] and r3 goes out as ID 2.
        if (listReceiver.size() > 0) {
            if (listReceiver.size() == 1) {
                recEmail = String.format("<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>%1$s</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>", listReceiver.get(0));
            } else if (listReceiver.size() == 2) {
                recEmail = String.format("<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>%1$s</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>%2$s</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>", listReceiver.get(0), listReceiver.get(1));
            } else if (listReceiver.size() == 3) {
                recEmail = String.format("<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>%1$s</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>%2$s</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress>%3$s</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>", listReceiver.get(0), listReceiver.get(1), listReceiver.get(2));
            } else {
                // A list larger than three yields an empty string, so the body then carries no
                // ReceiverList at all.
                recEmail = "";
            }
        } else {
            // An empty list still sends all three entries empty.
            recEmail = ("<ReceiverList Version=\"1.0\">\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>1</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>2</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>3</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "</ReceiverList>");
        }
        // Clearing here means each save needs a fresh getData (or the bind-mode fill in callback)
        // to rebuild the list.
        listReceiver.clear();

        //设置密码
        String pasd = String.format("<SenderEmailPassword>%1$s</SenderEmailPassword>", mEmail.senderPwd);
        String uDevTime = null;
        // The password element is left out completely when senderPwd is empty, rather than sent
        // empty; senderPwd must be non-null for this length check.
        if (mEmail.senderPwd.length() > 0) {
            uDevTime = pasd;
        } else {
            uDevTime = "";
        }

        // Booleans are written as "true"/"false" and interval as seconds. The auth method is
        // always LOGIN, and the schedule block is fixed text with AllDay true that does not depend
        // on any field.
        String uXmlData = String.format("<EMail Version=\"1.0\">\n<Enable>%1$s</Enable>\n<SMTPServer>%2$s</SMTPServer>\n<SMTPPort>%3$s</SMTPPort>\n<SMTPAuthMethod>LOGIN</SMTPAuthMethod>\n<SenderEmailAddress>%4$s</SenderEmailAddress>\n",
                mEmail.enable, mEmail.smtpServer, mEmail.smtpPort, mEmail.senderAdd) + uDevTime + String.format("<AttachedSnapshot>%1$s</AttachedSnapshot>\n<RefreshIntervals>%2$s</RefreshIntervals>\n<Topic>%3$s</Topic>\n<Message>%4$s</Message>\n<SMTPTLSConfig Version=\"1.0\">\n<SMTPTLS>%5$s</SMTPTLS>\n</SMTPTLSConfig>\n",
                mEmail.img, mEmail.interval, mEmail.topic, mEmail.message, mEmail.smtpTLS) + recEmail + "<Schedule Version=\"1.0\">\n" +
                "<AllDay>true</AllDay>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +//调整接口格式，它们不是真实值，所用都是false
                "<TimeBlock_0>000000000000000000000000000000000000000000000000</TimeBlock_0>\n" +
                "<TimeBlock_1>000000000000000000000000000000000000000000000000</TimeBlock_1>\n" +
                "<TimeBlock_2>000000000000000000000000000000000000000000000000</TimeBlock_2>\n" +
                "<TimeBlock_3>000000000000000000000000000000000000000000000000</TimeBlock_3>\n" +
                "<TimeBlock_4>000000000000000000000000000000000000000000000000</TimeBlock_4>\n" +
                "<TimeBlock_5>000000000000000000000000000000000000000000000000</TimeBlock_5>\n" +
                "<TimeBlock_6>000000000000000000000000000000000000000000000000</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</Schedule>\n" +
                "</EMail>";

        return uXmlData;
    }

    /**
     * 设置数据至控件
     */
    public void setData(EMAIL obj) {
        // Fills the full form from a parsed config. The password field is cleared only when there
        // is no sender address; otherwise the field is left as it is.
        etPort.setText(obj.smtpPort);
        etServer.setText(obj.smtpServer);
        etSenderAdd.setText(obj.senderAdd);
        // The password text is not taken from obj here, so the field shows nothing loaded from the
        // device.
        if (obj.senderAdd == null || obj.senderAdd.length() == 0) {
            etSenderPwd.setText("");
        }
        etTopic.setText(obj.topic);
        etMessage.setText(obj.message);
        etReceiver1.setText(obj.receiver1);
        etReceiver2.setText(obj.receiver2);
        etReceiver3.setText(obj.receiver3);
        setSpData(obj);
    }

    /**
     * 获取控件上的数据
     */
    public boolean getData() {
        // Copies every widget into mEmail before any validation, so a failed check still leaves
        // mEmail holding the edited values.
        mEmail.enable = sb_frag_dev_email_set.isChecked();
        // Spinner positions index the arrays directly; a position outside 0 to 3 would throw.
        mEmail.smtpTLS = arrayEncrypt[spEncrypt.getSelectedItemPosition()];
        mEmail.img = sb_frag_dev_email_pic.isChecked();
        // Converts minutes to seconds, e.g. position 3 gives 10 * 60 = 600.
        mEmail.interval = arrayInterval[spInterval.getSelectedItemPosition()] * 60;

        mEmail.smtpPort = etPort.getText().toString().trim();
        mEmail.smtpServer = etServer.getText().toString().trim();
        mEmail.topic = etTopic.getText().toString().trim();
        mEmail.message = etMessage.getText().toString().trim();

        // Read into locals and written to mEmail only at the end, after all receiver checks pass.
        String receiver1 = etReceiver1.getText().toString().trim();
        String receiver2 = etReceiver2.getText().toString().trim();
        String receiver3 = etReceiver3.getText().toString().trim();
        String sender = etSenderAdd.getText().toString().trim();
        if (mEmail.smtpPort.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (mEmail.smtpServer.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }

        if (TextUtils.isEmpty(sender) || sender.length() <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        } else {//发件人
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", sender)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                return false;
            }
            if (sender.length() > 31 || sender.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                return false;
            }
        }

        // Receiver 1 is required. Receivers 2 and 3 are optional but must pass the same format and
        // 5-to-31 length rules when filled, and the list is cleared on any such failure so no
        // partial list is left behind.
        if (!TextUtils.isEmpty(receiver1) && receiver1.length() > 0) {//收件人
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver1)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }
            if (receiver1.length() > 31 || receiver1.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(receiver1);
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        // An empty receiver 2 is skipped, not added, which shifts receiver 3 up to the second slot
        // in responseXmlString.
        if (!TextUtils.isEmpty(receiver2) && receiver2.length() > 0) {//收件人
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver2)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }
            if (receiver2.length() > 31 || receiver2.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(receiver2);
        }
        if (!TextUtils.isEmpty(receiver3) && receiver3.length() > 0) {//收件人
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver3)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }
            if (receiver3.length() > 31 || receiver3.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(receiver3);
        }
        // Reached only when all checks pass; listReceiver now holds one to three addresses.
        mEmail.senderAdd = sender;
        mEmail.receiver1 = receiver1;
        mEmail.receiver2 = receiver2;
        mEmail.receiver3 = receiver3;

        return true;

    }

    /**
     * 设置数据至下拉列表
     */
    public void setSpData(EMAIL obj) {
        // Calling setChecked can run the switch listener, which flips mEmail.enable; the
        // visibility is also set here directly.
        if (obj.enable) {
            sb_frag_dev_email_set.setChecked(true);
            layoutShow.setVisibility(View.VISIBLE);
        } else {
            sb_frag_dev_email_set.setChecked(false);
            layoutShow.setVisibility(View.GONE);
        }

        // Maps the device's SMTPTLS text to a spinner position: "SSL" to 1, "TLS" to 2, "STARTTLS"
        // to 3, anything else (including null) to 0.
        if ("SSL".equals(obj.smtpTLS)) {
            spEncrypt.setSelection(1);
        }else if("TLS".equals(obj.smtpTLS)){
            spEncrypt.setSelection(2);
        }else if("STARTTLS".equals(obj.smtpTLS)){
            spEncrypt.setSelection(3);
        }
         else {
            spEncrypt.setSelection(0);
        }

        if (obj.img) {
            sb_frag_dev_email_pic.setChecked(true);
        } else {
            sb_frag_dev_email_pic.setChecked(false);
        }

        // Seconds become whole minutes by integer division, e.g. 300 gives 5 and position 2; any
        // value not matching 3, 5 or 10 minutes, such as 60 or 90, selects position 0.
        int temp = obj.interval / 60;
        if (temp == 3) {
            spInterval.setSelection(1);
        } else if (temp == 5) {
            spInterval.setSelection(2);
        } else if (temp == 10) {
            spInterval.setSelection(3);
        } else {
            spInterval.setSelection(0);
        }
    }

    /**
     * Bound to the main looper so its toasts and dialog changes run on the UI thread even if a
     * timeout is posted elsewhere.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.email_request_timeout));
                    // Only one dialog is closed per message, checked in this order; closing
                    // exitDialog also finishes the activity.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    } else if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    } else if (testDialog.isShowing()) {
                        testDialog.dismiss();
                    }
                    break;
            }

        }
    };

    /**
     * 接收该界面广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":

                    String http = intent.getStringExtra("http");
                    String devId = intent.getStringExtra("deviceId");                        //过滤设备
                    // Replies for other devices are ignored, as are intents without a device id.
                    if (devId == null || !devId.equals(dev.getDid())) {
                        break;
                    }

                    //判断返回值是否有效
                    if (!HttpUtils.checkInvalid(http)) {
                        // An invalid reply closes the screen with an "unsupported" toast; the code
                        // below still runs on the same intent.
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }

                    // The reply text is reduced to its XML part, and getHttpXmlInfo's result is
                    // used only to look for markers. The parsers receive the full XML.
                    String channelConfig = HttpUtils.getResponseXML(http);

                    String sb = HttpUtils.getHttpXmlInfo(channelConfig);

                    if (sb != null) {
                        // A reply containing "EMail" is treated as the config answer to the GET.
                        // It is checked before "ResponseStatus", so a status reply that also
                        // contains "EMail" would be taken as config.
                        if (sb.contains(GET_EMAIL_XML)) {                                 //获取邮件配置
                            exitDialog.dismiss();
                            mEmail = XmlUtils.parseEmail(channelConfig);
                            if (mEmail != null) {
                                setData(mEmail);
                            }
                        } else if (sb.contains("ResponseStatus")) {                               //保存或测试邮件的结果
                            RESPONSESTATUS status = XmlUtils.parseResponse(channelConfig);
                            // The status reply's requestURL tells which request it answers; save
                            // and test each close only their own dialog.
                            if (status.requestURL.contains(PUT_EMAIL_XML)) {
                                saveDialog.dismiss();
                                // Status code "0" counts as success; any other code, including
                                // null, shows the failure toast and keeps the screen open.
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    Intent intentf = new Intent();
                                    // Returns the saved model and its enable flag to the caller,
                                    // then closes the activity.
                                    intentf.putExtra("mEmail", mEmail);
                                    intentf.putExtra("email_enable", mEmail.enable);
                                    mActivity.setResult(Activity.RESULT_OK, intentf);
                                    mActivity.finish();
                                }else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            } else if (status.requestURL.contains(TEST_EMAIL_XML)) {
                                // The test result only shows a toast; the screen stays open.
                                testDialog.dismiss();
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendersuc));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendererror));
                                }

                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the current activity, so getActivity() must still be attached when
        // this runs.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void callback() {
        // Bind mode takes the address and password untrimmed from the quick form and validates the
        // address with the same pattern and 5-to-31 length rules. An empty password is rejected
        // here, unlike the full form.
        if(isBindEmail){

            // mEmail must already be loaded by the GET reply, since these assignments dereference
            // it.
            mEmail.senderAdd = et_send_address.getText().toString();
            mEmail.senderPwd  = et_send_password.getText().toString();
            if (TextUtils.isEmpty(mEmail.senderAdd) || mEmail.senderAdd.length() <= 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return ;
            } else {//发件人
                if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", mEmail.senderAdd)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                    return ;
                }
                if (mEmail.senderAdd.length() > 31 || mEmail.senderAdd.length() < 5) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                    return ;
                }
            }
            if (mEmail.senderPwd.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return ;
            }
            // Bind mode always enables mail alarms and, for recognised types, sets a fixed server,
            // port and TLS mode; the "on" mode is paired with port 465 and "STARTTLS" with 587.
            mEmail.enable = true;
            if("qq".equals(type)){
                mEmail.smtpServer = "smtp.qq.com";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            }else if("yahu".equals(type)){
                mEmail.smtpServer = "smtp.mail.yahoo.com.cn";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            }else if("gmail".equals(type)){
                mEmail.smtpServer = "smtp.gmail.com";
                mEmail.smtpPort = "587";
                mEmail.smtpTLS = "STARTTLS";
            }else if("hotmail".equals(type)){
                mEmail.smtpServer = "smtp.live.com";
                mEmail.smtpPort = "587";
                mEmail.smtpTLS = "STARTTLS";
            }else if("163".equals(type)){
                mEmail.smtpServer = "smtp.163.com";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            }else if("sina".equals(type)){
                mEmail.smtpServer = "smtp.sina.com.cn";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            }

            // If no receivers are queued, the sender's own address becomes the single receiver, so
            // a bound mailbox mails itself.
            if(listReceiver.size()<1){
                listReceiver.clear();
                listReceiver.add(et_send_address.getText().toString());
            }

            // Bind mode always turns on snapshot attachments.
            mEmail.img = true;
        }else{
            // The full form goes through getData, which validates and fills mEmail and
            // listReceiver, or stops with a toast.
            if(!getData()){
                return;
            }
        }


        // Same PUT and 10-second timeout as the Apply button; the save result arrives through
        // receiver, which finishes the activity on success.
        String xml = PUT_EMAIL+"\r\n\r\n"+responseXmlString();
        DevicesManage.getInstance().cmd902(dev.getDid(), xml, PUT_EMAIL);
        saveDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);

    }
    /**
     * Must be set before initData, which reads it to choose the layout.
     */
    public void setIsBindEmail(boolean isBindEmail) {
        this.isBindEmail = isBindEmail;
    }

    /**
     * Must be set before initData for the hints; callback() reads it again for the presets.
     */
    public void setType(String type) {
        this.type = type;
    }
}
