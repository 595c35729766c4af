/*
 * Holds one contact's ids, sync flags and its many-valued fields, and turns them into the array
 * sent for upload. Callers fill the contact through setters or the add methods, set opType, then
 * call toJson. toJson builds a three-element array: the server id, a delete flag, and an object of
 * field entries. A separate private format method builds each entry: it turns the field into JSON
 * text, converts that text to bytes, and Base64-encodes them with NO_WRAP. A contact marked for
 * deletion sends an empty object, so none of its fields are included.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人
 * 
 */
public class Contact implements NornevikType {
    private long contactId; // 本地Id
    private long serverId; // 服务端Id
    private long diffId; // 增量ID
    /**
     * Stored as an int and returned unchanged by isDelete. toJson does not read it: it takes its
     * own delete flag from opType.
     */
    private int delete; // 是否删除

    private String uid;
    private String timezone; // 时区
    private int version; // 版本号
    /**
     * Key names for the entries written into the data object, which is the third element of
     * toJson's array.
     */
    public static final String TYPE_NAME = "name";
    public static final String TYPE_SIPADDRESS = "sip_address";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_ORGANIZATION = "organization";
    public static final String TYPE_RINGTONE = "ringtone";
    public static final String TYPE_NICKNAME = "nickname";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_WEBSITE = "website";
    public static final String TYPE_IM = "im";
    public static final String TYPE_POSTALADDRESS = "postaladdress";
    public static final String TYPE_NOTE = "note";
    /**
     * Codes for opType. toJson tests only for TYPE_NEW and TYPE_DELETE, so TYPE_UPDATE and any
     * other value produce the update form: the server id plus the flag "0".
     */
    public static final int TYPE_NEW = 2;
    public static final int TYPE_UPDATE = 0;
    public static final int TYPE_DELETE = 1;

    /**
     * Defaults to update, so a contact sent without a setOpType call goes out with its serverId,
     * which itself defaults to 0.
     */
    private int opType = TYPE_UPDATE; // 操作类型

    private String ringtone; // 铃声
    private String nickName; // 昵称
    private Photo photo; // 头像

    private Name name; // 姓名
    private List<Phone> phones; // 号码

    private List<Email> emails; // 邮箱
    private List<WebPage> webPages; // 网址
    private List<Address> addresses; // 地址
    private List<IM> ims; // 即时通讯
    private List<Organization> organizations; // 组织
    private List<Event> events; // 大事

    private List<SipAddress> sipaddress; // 网络电话
    private List<Note> notes; // 备注

    /**
     * Error code kept for the NornevikType interface; toJson never reads it.
     */
    private int errNo;

    /**
     * 将对象结构转换成json格式
     * 
     * @return json
     * @throws JSONException
     */
    public JSONArray toJson() throws JSONException {
        // Worked example with serverId 42: TYPE_UPDATE gives ["42","0",{...}], TYPE_DELETE gives
        // ["42","1",{}], and TYPE_NEW gives ["","0",{...}]. For TYPE_NEW the id slot is empty
        // whatever serverId holds.
        JSONArray sData = new JSONArray();
        sData.put(opType == TYPE_NEW ? "" : String.valueOf(serverId));

        sData.put(opType == TYPE_DELETE ? "1" : "0");
        if (opType == TYPE_DELETE) {
            // A delete still fills the third slot with an empty object, so the array always has
            // three elements.
            sData.put(new JSONObject());
        } else {
            // Each format call adds its key only when its field is non-null (and, for lists,
            // non-empty). A contact with nothing set therefore yields an empty object here.
            JSONObject sJsonObject = new JSONObject();

            // 手机号码
            formatPhones(sJsonObject);

            // 邮箱
            formatEmails(sJsonObject);

            // 即时通讯
            formatIm(sJsonObject);

            // 通讯地址
            formatAddress(sJsonObject);

            // 联系人大事
            formatEvent(sJsonObject);
            // 姓名
            formatName(sJsonObject);

            // 联系人组织
            formatOrganization(sJsonObject);

            // 昵称
            formatNickName(sJsonObject);

            // 网络地址
            formatWebPage(sJsonObject);

            // sip网络电话
            formatSipAddress(sJsonObject);

            // 备注
            formatNotes(sJsonObject);

            // 铃声
            formatRingTone(sJsonObject);
            sData.put(sJsonObject);

        }

        return sData;
    }

    private void formatPhoto(JSONObject sData) throws JSONException {
        if (photo != null) {
            sData.put(TYPE_PHOTO,
                    new String(Base64.encode(photo.getImage(), Base64.NO_WRAP)).trim());
        }
    }

    /**
     * 添加 名 字 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatName(JSONObject sData) throws JSONException {
        // Name.toJson returns the text of an eight-element array. That text, not a nested JSON
        // array, is what gets Base64-encoded under TYPE_NAME.
        if (name != null) {
            sData.put(TYPE_NAME,
                    new String(Base64.encode(name.toJson().getBytes(), Base64.NO_WRAP)).trim());
        }
    }

    /**
     * 添加 昵 称 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatNickName(JSONObject sData) throws JSONException {
        // Only null is skipped, so an empty nickname is still written as an entry.
        // String.getBytes() with no argument uses the platform default charset, here and in every
        // other format method.
        if (nickName != null) {
            sData.put(TYPE_NICKNAME,
                    new String(Base64.encode(nickName.getBytes(), Base64.NO_WRAP)).trim());
        }
    }

    /**
     * 添加 电 话 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatPhones(JSONObject sData) throws JSONException {
        // Example: one phone labelled "work" with value "123" becomes [["work","123"]], and that
        // text is Base64-encoded under TYPE_PHONE. The loop calls methods on each element, so the
        // list must hold no nulls. addPhone drops nulls, but setPhones stores the list exactly as
        // given.
        if (phones != null && phones.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (Phone sPhone : phones) {
                JSONArray data = new JSONArray();
                data.put(sPhone.getPropertyLabel());
                data.put(sPhone.getPropertyValueAsString());
                sJsonArray.put(data);
            }

            sData.put(TYPE_PHONE,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加Email 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatEmails(JSONObject sData) throws JSONException {
        // Same [label, value] pair layout as formatPhones.
        if (emails != null && emails.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (Email sEmail : emails) {
                JSONArray data = new JSONArray();
                data.put(sEmail.getPropertyLabel());
                data.put(sEmail.getPropertyValueAsString());
                sJsonArray.put(data);
            }

            sData.put(TYPE_EMAIL,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加网址 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatWebPage(JSONObject sData) throws JSONException {
        // Same [label, value] pair layout as formatPhones, stored under TYPE_WEBSITE.
        if (webPages != null && webPages.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (WebPage sWebPage : webPages) {
                JSONArray data = new JSONArray();
                data.put(sWebPage.getPropertyLabel());
                data.put(sWebPage.getPropertyValueAsString());
                sJsonArray.put(data);
            }

            sData.put(TYPE_WEBSITE,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加聊天工具 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatIm(JSONObject sData) throws JSONException {
        // The pairs are wrapped twice more than in the other lists. Two IM entries give
        // [["home",[[l1,v1],[l2,v2]]]], so every IM goes out under one fixed "home" group whatever
        // its own label.
        if (ims != null && ims.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (IM sIM : ims) {
                JSONArray data = new JSONArray();
                data.put(sIM.getPropertyLabel());
                data.put(sIM.getPropertyValueAsString());
                sJsonArray.put(data);
            }

            JSONArray sImData = new JSONArray();
            sImData.put("home");
            sImData.put(sJsonArray);
            JSONArray sArray = new JSONArray();
            sArray.put(sImData);

            sData.put(TYPE_IM,
                    new String(Base64.encode(sArray.toString().getBytes(), Base64.NO_WRAP)).trim());
        }
    }

    /**
     * 添加通讯地址 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatAddress(JSONObject sData) throws JSONException {
        // The second slot of each pair is whatever Address.toJson returns, put into the array as
        // is. It is not the string from getPropertyValueAsString.
        if (addresses != null && addresses.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (Address sAddress : addresses) {
                JSONArray data = new JSONArray();
                data.put(sAddress.getPropertyLabel());
                data.put(sAddress.toJson());
                sJsonArray.put(data);
            }
            sData.put(TYPE_POSTALADDRESS,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加联系人事件 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatEvent(JSONObject sData) throws JSONException {
        // Same [label, value] pair layout as formatPhones, stored under TYPE_EVENT.
        if (events != null && events.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (Event sEvent : events) {
                JSONArray data = new JSONArray();
                data.put(sEvent.getPropertyLabel());
                data.put(sEvent.getPropertyValueAsString());
                sJsonArray.put(data);
            }
            sData.put(TYPE_EVENT,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加组织 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatOrganization(JSONObject sData) throws JSONException {
        // Each pair nests the three-element array from Organization.toJson, e.g.
        // ["work",["c","d","p"]] for company c, department d and position p.
        if (organizations != null && organizations.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (Organization sOrganization : organizations) {
                JSONArray data = new JSONArray();
                data.put(sOrganization.getPropertyLabel());
                data.put(sOrganization.toJson());
                sJsonArray.put(data);
            }
            sData.put(TYPE_ORGANIZATION,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加SIPAddress 到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatSipAddress(JSONObject sData) throws JSONException {
        // SIP addresses are sent as a flat array of values with no labels, e.g. ["a","b"].
        if (sipaddress != null && sipaddress.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (SipAddress sip : sipaddress) {
                sJsonArray.put(sip.getPropertyValueAsString());
            }
            sData.put(TYPE_SIPADDRESS,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加备注到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatNotes(JSONObject sData) throws JSONException {
        // Flat array of values, like SIP addresses. Each Note contributes its own inherited
        // property value; the separate Property held by Note.getNote is not read here.
        if (notes != null && notes.size() != 0) {
            JSONArray sJsonArray = new JSONArray();
            for (Note sNote : notes) {
                sJsonArray.put(sNote.getPropertyValueAsString());
            }
            sData.put(TYPE_NOTE,
                    new String(Base64.encode(sJsonArray.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    /**
     * 添加铃声到json对象中
     * 
     * @param sData
     * @throws JSONException
     */
    private void formatRingTone(JSONObject sData) throws JSONException {
        // Wraps the single ringtone value in an object, giving {"android":r,"iphone":""}. Any
        // non-null value, including an empty string, produces an entry.
        if (ringtone != null) {
            JSONObject sJsonObject = new JSONObject();
            sJsonObject.put("android", this.ringtone);
            sJsonObject.put("iphone", "");
            sData.put(TYPE_RINGTONE,
                    new String(Base64.encode(sJsonObject.toString().getBytes(), Base64.NO_WRAP))
                            .trim());
        }
    }

    public long getContactId() {
        return contactId;
    }

    public long getServerId() {
        return serverId;
    }

    public long getDiffId() {
        return diffId;
    }

    /**
     * Returns the int stored by setDelete, unchanged.
     */
    public int isDelete() {
        return delete;
    }

    public String getUid() {
        return uid;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getRingTone() {
        return ringtone;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * The list getters return the field itself, or null if nothing was ever set or added. Changes
     * made through a returned list show up in the next toJson.
     */
    public List<Note> getNotes() {
        return notes;
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public List<SipAddress> getSipAddresses() {
        return sipaddress;
    }

    /**
     * Stores the given reference without copying it. Passing null removes notes from the next
     * toJson.
     */
    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * Ignores a null note. The list is created on the first non-null add, so getNotes returns null
     * until then.
     */
    public void addNote(Note note) {
        if (note != null) {
            if (notes == null) {
                notes = new ArrayList<Note>();
            }
            notes.add(note);
        }
    }

    public int getVersion() {
        return version;
    }

    public Name getName() {
        return name;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setDiffId(long diffId) {
        this.diffId = diffId;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setName(Name name) {
        this.name = name;
    }

    /**
     * Any non-null value, even an empty string, makes formatRingTone write an entry.
     */
    public void setRingTone(String ringUri) {

        this.ringtone = ringUri;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    /**
     * Returns the live list or null, like getNotes.
     */
    public List<Phone> getPhones() {
        return phones;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<WebPage> getWebPages() {
        return webPages;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<IM> getIM() {
        return ims;
    }

    /**
     * Stores the reference as given, without filtering nulls; the add methods filter them.
     */
    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public void setEmails(List<Email> emails) {
        this.emails = emails;
    }

    public void setWebPages(List<WebPage> webPages) {
        this.webPages = webPages;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public void setIM(List<IM> ims) {
        this.ims = ims;
    }

    /**
     * Same lazy create-then-add pattern as addNote: null is ignored and the list starts on the
     * first real phone.
     */
    public void addPhone(Phone phone) {
        if (phone != null) {
            if (phones == null) {
                phones = new ArrayList<Phone>();
            }
            phones.add(phone);
        }

    }

    /**
     * Lazy create-then-add, ignoring null.
     */
    public void addEmail(Email email) {
        if (email != null) {
            if (emails == null) {
                emails = new ArrayList<Email>();
            }
            emails.add(email);
        }

    }

    public void addWebPage(WebPage webPage) {
        if (webPage != null) {
            if (webPages == null) {
                webPages = new ArrayList<WebPage>();
            }
            webPages.add(webPage);
        }

    }

    public void addAddress(Address address) {
        if (address != null) {
            if (addresses == null) {
                addresses = new ArrayList<Address>();
            }
            addresses.add(address);
        }

    }

    /**
     * Lazy create-then-add, ignoring null. Labels of the added IMs are sent inside the single
     * "home" group built by formatIm.
     */
    public void addIm(IM im) {
        if (im != null) {
            if (ims == null) {
                ims = new ArrayList<IM>();
            }
            ims.add(im);
        }

    }

    public void addEvent(Event event) {
        if (event != null) {
            if (events == null) {
                events = new ArrayList<Event>();
            }
            events.add(event);
        }

    }

    /**
     * Lazy create-then-add, ignoring null. The added organizations are sent through their own
     * toJson.
     */
    public void addOrganization(Organization organization) {
        if (organization != null) {
            if (organizations == null) {
                organizations = new ArrayList<Organization>();
            }
            organizations.add(organization);
        }

    }



    /**
     * Lazy create-then-add into sipaddress, ignoring null. Only values, not labels, reach toJson.
     */
    public void addSipAddress(SipAddress sipAddress) {
        if (sipAddress != null) {
            if (sipaddress == null) {
                sipaddress = new ArrayList<SipAddress>();
            }
            sipaddress.add(sipAddress);
        }
    }

    /**
     * Decides three things in toJson: whether the id slot holds serverId, whether the flag is "1",
     * and whether any fields are sent.
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getOpType() {
        return opType;
    }

    @Override
    public void setErrno(int errno) {
        this.errNo = errno;
    }

    @Override
    public int getErrno() {
        return errNo;
    }

}
