/*
 * Holds one response payload as a flat set of optional parts and converts it to and from org.json
 * objects. The parts are paging counters and flags, single nested objects, and six lists. Data
 * comes in through newFromJSON, which builds an empty instance and has setFieldsFromJSON read each
 * key by name into the fluent setters and add methods. Data goes out through toJSON, which writes
 * the same keys in the same order plus a "typeName" marker. Each nested value is converted by its
 * own type's newFromJSON and toJSON. equals and hashCode walk every field in declaration order, so
 * the two methods agree on which instances match.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances can be changed through every setter and add method and do no locking of their own, so
 * one instance shared between threads while it is being filled needs outside synchronization.
 */
public class OpenSocialResponseType
{
  /**
   * Scalars use boxed types so each can hold null when it was never set. equals and hashCode treat
   * null as a value of its own, and toJSON hands the raw field, null included, to the JSONUtils
   * put helpers.
   */
  private Integer mItemsPerPage;
  /**
   * startIndex and totalResults are Long while itemsPerPage is Integer. setFieldsFromJSON matches
   * this by reading them with optLong and optInteger respectively.
   */
  private Long mStartIndex;
  private Long mTotalResults;
  /**
   * The three Boolean flags can each be true, false or null. A null flag is a distinct state for
   * equals and hashCode and is not folded into false.
   */
  private Boolean mIsFiltered;
  private Boolean mIsSorted;
  private Boolean mIsUpdatedSince;
  /**
   * Single nested parts start as null and stay null unless a setter or setFieldsFromJSON assigns
   * them. toJSON writes no key at all for a null part.
   */
  private Person mPerson;
  private RestEndpoints mRestEndpoints;
  private HiResDownload mHiResDownload;
  /**
   * The list fields start as empty ArrayLists, so the add methods work on a fresh instance and
   * toJSON writes an array for each of them. Their setters can replace the list with any List,
   * null included.
   */
  private List<Album> mAlbum = new ArrayList<Album>();
  private List<MediaItem> mMediaItem = new ArrayList<MediaItem>();
  private GenericProjectDetail mProject;
  private GenericProjectList mProjectList;
  private GenericProjectDetailSpec mProjectSpec;
  private MrchType mMrchInfo;
  private AppMrchInfoType mAppMrchInfo;
  private ShoppingCart mShoppingCart;
  private Message mMessages;
  /**
   * Each element of this list is itself a PublisherEmailList, which is why its getter and setter
   * names end in "ListList".
   */
  private List<PublisherEmailList> mPublisherEmailList = new ArrayList<PublisherEmailList>();
  private AccountPromotionList mAccountPromotion;
  private PublisherEmail mPublisherEmail;
  private UserPhotoImage mUserPhotoImage;
  private PublisherOrder mOrder;
  private OrderStateResponse mOrderstate;
  private PublisherOrderStores mRetailStore;
  private MrchPrice mMrchPrice;
  private ShippingOptions mShippingOptions;
  private OrderHistory mOrderHistory;
  private OrderHist mOrderHist;
  private ForgotPassword mForgotPassword;
  /**
   * addressBook holds one ContactType, while addressGroup below holds a list of the same type. The
   * two are read from and written to different keys.
   */
  private ContactType mAddressBook;
  private List<ContactType> mAddressGroup = new ArrayList<ContactType>();
  private AccountType mAccount;
  private DevAppDetailsType mDevappdetails;
  private ShippingType mShipping;
  private PaymentType mPayment;
  private List<PrefStoreType> mPrefStore = new ArrayList<PrefStoreType>();
  private DiscoveryType mDiscovery;
  private LocalizedWebsiteType mLocalizedWebsite;
  private TransferResponseType mTransfer;
  private List<Entry> mEntry = new ArrayList<Entry>();
  private CodCitiesType mCodCities;
  private CodOptionType mCodOption;
  private PaypalPaymentType mPaypalPayment;
  private GrantPromotionType mGrantPromotion;
  
  /** Default constructor */
  public OpenSocialResponseType()
  {
    // After this call every single-valued field is null and each of the six list fields is a new
    // empty ArrayList owned by this instance.
    super();
  }
  
  public Integer getItemsPerPage()
  {
    return mItemsPerPage;
  }
  
  /**
   * Setters return this so calls can be chained, e.g. new
   * OpenSocialResponseType().setItemsPerPage(20).setStartIndex(0L) yields an object with both
   * fields set. No range or sign check is made.
   */
  public OpenSocialResponseType setItemsPerPage(Integer itemsPerPage)
  {
    mItemsPerPage = itemsPerPage;
    return this;
  }
  
  public Long getStartIndex()
  {
    return mStartIndex;
  }
  
  public OpenSocialResponseType setStartIndex(Long startIndex)
  {
    mStartIndex = startIndex;
    return this;
  }
  
  public Long getTotalResults()
  {
    return mTotalResults;
  }
  
  public OpenSocialResponseType setTotalResults(Long totalResults)
  {
    mTotalResults = totalResults;
    return this;
  }
  
  public Boolean getIsFiltered()
  {
    return mIsFiltered;
  }
  
  public OpenSocialResponseType setIsFiltered(Boolean isFiltered)
  {
    mIsFiltered = isFiltered;
    return this;
  }
  
  public Boolean getIsSorted()
  {
    return mIsSorted;
  }
  
  public OpenSocialResponseType setIsSorted(Boolean isSorted)
  {
    mIsSorted = isSorted;
    return this;
  }
  
  public Boolean getIsUpdatedSince()
  {
    return mIsUpdatedSince;
  }
  
  public OpenSocialResponseType setIsUpdatedSince(Boolean isUpdatedSince)
  {
    mIsUpdatedSince = isUpdatedSince;
    return this;
  }
  
  public Person getPerson()
  {
    return mPerson;
  }
  
  public OpenSocialResponseType setPerson(Person person)
  {
    mPerson = person;
    return this;
  }
  
  public RestEndpoints getRestEndpoints()
  {
    return mRestEndpoints;
  }
  
  public OpenSocialResponseType setRestEndpoints(RestEndpoints restEndpoints)
  {
    mRestEndpoints = restEndpoints;
    return this;
  }
  
  public HiResDownload getHiResDownload()
  {
    return mHiResDownload;
  }
  
  public OpenSocialResponseType setHiResDownload(HiResDownload hiResDownload)
  {
    mHiResDownload = hiResDownload;
    return this;
  }
  
  /**
   * Returns the live list, not a copy. Adding to or removing from the result changes this object,
   * and with it what equals, hashCode and toJSON see.
   */
  public List<Album> getAlbumList()
  {
    return mAlbum;
  }
  
  /**
   * Stores the given list by reference, so later changes the caller makes to it show up here. If
   * null is stored, toJSON omits "album" and equals treats the object as different from one with
   * an empty list. A later addAlbum would then throw NullPointerException.
   */
  public OpenSocialResponseType setAlbumList(List<Album> album)
  {
    mAlbum = album;
    return this;
  }
  
  /**
   * Appends with no duplicate or null check. Adding the same album twice keeps both entries in
   * order, and toJSON writes it twice.
   */
  public OpenSocialResponseType addAlbum(Album album)
  {
    mAlbum.add(album);
    return this;
  }
  
  /**
   * Like the other list getters, this returns the live list, so changes through it alter this
   * object directly.
   */
  public List<MediaItem> getMediaItemList()
  {
    return mMediaItem;
  }
  
  /**
   * Keeps the caller's list reference as is. Passing null makes later addMediaItem calls throw
   * NullPointerException.
   */
  public OpenSocialResponseType setMediaItemList(List<MediaItem> mediaItem)
  {
    mMediaItem = mediaItem;
    return this;
  }
  
  /**
   * Appends to whichever list is current, either the initial empty one or the one last passed to
   * setMediaItemList.
   */
  public OpenSocialResponseType addMediaItem(MediaItem mediaItem)
  {
    mMediaItem.add(mediaItem);
    return this;
  }
  
  public GenericProjectDetail getProject()
  {
    return mProject;
  }
  
  public OpenSocialResponseType setProject(GenericProjectDetail project)
  {
    mProject = project;
    return this;
  }
  
  public GenericProjectList getProjectList()
  {
    return mProjectList;
  }
  
  public OpenSocialResponseType setProjectList(GenericProjectList projectList)
  {
    mProjectList = projectList;
    return this;
  }
  
  public GenericProjectDetailSpec getProjectSpec()
  {
    return mProjectSpec;
  }
  
  public OpenSocialResponseType setProjectSpec(GenericProjectDetailSpec projectSpec)
  {
    mProjectSpec = projectSpec;
    return this;
  }
  
  public MrchType getMrchInfo()
  {
    return mMrchInfo;
  }
  
  public OpenSocialResponseType setMrchInfo(MrchType mrchInfo)
  {
    mMrchInfo = mrchInfo;
    return this;
  }
  
  public AppMrchInfoType getAppMrchInfo()
  {
    return mAppMrchInfo;
  }
  
  public OpenSocialResponseType setAppMrchInfo(AppMrchInfoType appMrchInfo)
  {
    mAppMrchInfo = appMrchInfo;
    return this;
  }
  
  public ShoppingCart getShoppingCart()
  {
    return mShoppingCart;
  }
  
  public OpenSocialResponseType setShoppingCart(ShoppingCart shoppingCart)
  {
    mShoppingCart = shoppingCart;
    return this;
  }
  
  public Message getMessages()
  {
    return mMessages;
  }
  
  public OpenSocialResponseType setMessages(Message messages)
  {
    mMessages = messages;
    return this;
  }
  
  /**
   * Returns the live list. setFieldsFromJSON and toJSON use this same list under the key
   * "publisherEmailList".
   */
  public List<PublisherEmailList> getPublisherEmailListList()
  {
    return mPublisherEmailList;
  }
  
  /**
   * Stores the caller's list without copying it. A list that already has entries keeps them, and a
   * later setFieldsFromJSON call appends after them.
   */
  public OpenSocialResponseType setPublisherEmailListList(List<PublisherEmailList> publisherEmailList)
  {
    mPublisherEmailList = publisherEmailList;
    return this;
  }
  
  /**
   * Appends one PublisherEmailList element, duplicates and null included. A null element would
   * later make toJSON throw NullPointerException when it calls toJSON on it.
   */
  public OpenSocialResponseType addPublisherEmailList(PublisherEmailList publisherEmailList)
  {
    mPublisherEmailList.add(publisherEmailList);
    return this;
  }
  
  public AccountPromotionList getAccountPromotion()
  {
    return mAccountPromotion;
  }
  
  public OpenSocialResponseType setAccountPromotion(AccountPromotionList accountPromotion)
  {
    mAccountPromotion = accountPromotion;
    return this;
  }
  
  public PublisherEmail getPublisherEmail()
  {
    return mPublisherEmail;
  }
  
  public OpenSocialResponseType setPublisherEmail(PublisherEmail publisherEmail)
  {
    mPublisherEmail = publisherEmail;
    return this;
  }
  
  public UserPhotoImage getUserPhotoImage()
  {
    return mUserPhotoImage;
  }
  
  public OpenSocialResponseType setUserPhotoImage(UserPhotoImage userPhotoImage)
  {
    mUserPhotoImage = userPhotoImage;
    return this;
  }
  
  public PublisherOrder getOrder()
  {
    return mOrder;
  }
  
  public OpenSocialResponseType setOrder(PublisherOrder order)
  {
    mOrder = order;
    return this;
  }
  
  public OrderStateResponse getOrderstate()
  {
    return mOrderstate;
  }
  
  public OpenSocialResponseType setOrderstate(OrderStateResponse orderstate)
  {
    mOrderstate = orderstate;
    return this;
  }
  
  public PublisherOrderStores getRetailStore()
  {
    return mRetailStore;
  }
  
  public OpenSocialResponseType setRetailStore(PublisherOrderStores retailStore)
  {
    mRetailStore = retailStore;
    return this;
  }
  
  public MrchPrice getMrchPrice()
  {
    return mMrchPrice;
  }
  
  public OpenSocialResponseType setMrchPrice(MrchPrice mrchPrice)
  {
    mMrchPrice = mrchPrice;
    return this;
  }
  
  public ShippingOptions getShippingOptions()
  {
    return mShippingOptions;
  }
  
  public OpenSocialResponseType setShippingOptions(ShippingOptions shippingOptions)
  {
    mShippingOptions = shippingOptions;
    return this;
  }
  
  public OrderHistory getOrderHistory()
  {
    return mOrderHistory;
  }
  
  public OpenSocialResponseType setOrderHistory(OrderHistory orderHistory)
  {
    mOrderHistory = orderHistory;
    return this;
  }
  
  public OrderHist getOrderHist()
  {
    return mOrderHist;
  }
  
  public OpenSocialResponseType setOrderHist(OrderHist orderHist)
  {
    mOrderHist = orderHist;
    return this;
  }
  
  public ForgotPassword getForgotPassword()
  {
    return mForgotPassword;
  }
  
  public OpenSocialResponseType setForgotPassword(ForgotPassword forgotPassword)
  {
    mForgotPassword = forgotPassword;
    return this;
  }
  
  public ContactType getAddressBook()
  {
    return mAddressBook;
  }
  
  public OpenSocialResponseType setAddressBook(ContactType addressBook)
  {
    mAddressBook = addressBook;
    return this;
  }
  
  /**
   * Returns the live addressGroup list, which is separate from the single addressBook value even
   * though both hold ContactType.
   */
  public List<ContactType> getAddressGroupList()
  {
    return mAddressGroup;
  }
  
  public OpenSocialResponseType setAddressGroupList(List<ContactType> addressGroup)
  {
    mAddressGroup = addressGroup;
    return this;
  }
  
  /**
   * Appends one ContactType to addressGroup. addressBook is left untouched.
   */
  public OpenSocialResponseType addAddressGroup(ContactType addressGroup)
  {
    mAddressGroup.add(addressGroup);
    return this;
  }
  
  public AccountType getAccount()
  {
    return mAccount;
  }
  
  public OpenSocialResponseType setAccount(AccountType account)
  {
    mAccount = account;
    return this;
  }
  
  public DevAppDetailsType getDevappdetails()
  {
    return mDevappdetails;
  }
  
  public OpenSocialResponseType setDevappdetails(DevAppDetailsType devappdetails)
  {
    mDevappdetails = devappdetails;
    return this;
  }
  
  public ShippingType getShipping()
  {
    return mShipping;
  }
  
  public OpenSocialResponseType setShipping(ShippingType shipping)
  {
    mShipping = shipping;
    return this;
  }
  
  public PaymentType getPayment()
  {
    return mPayment;
  }
  
  public OpenSocialResponseType setPayment(PaymentType payment)
  {
    mPayment = payment;
    return this;
  }
  
  public List<PrefStoreType> getPrefStoreList()
  {
    return mPrefStore;
  }
  
  /**
   * Keeps the caller's list reference as is. A null here makes addPrefStore throw
   * NullPointerException and makes toJSON skip the "prefStore" key.
   */
  public OpenSocialResponseType setPrefStoreList(List<PrefStoreType> prefStore)
  {
    mPrefStore = prefStore;
    return this;
  }
  
  public OpenSocialResponseType addPrefStore(PrefStoreType prefStore)
  {
    mPrefStore.add(prefStore);
    return this;
  }
  
  public DiscoveryType getDiscovery()
  {
    return mDiscovery;
  }
  
  public OpenSocialResponseType setDiscovery(DiscoveryType discovery)
  {
    mDiscovery = discovery;
    return this;
  }
  
  public LocalizedWebsiteType getLocalizedWebsite()
  {
    return mLocalizedWebsite;
  }
  
  public OpenSocialResponseType setLocalizedWebsite(LocalizedWebsiteType localizedWebsite)
  {
    mLocalizedWebsite = localizedWebsite;
    return this;
  }
  
  public TransferResponseType getTransfer()
  {
    return mTransfer;
  }
  
  public OpenSocialResponseType setTransfer(TransferResponseType transfer)
  {
    mTransfer = transfer;
    return this;
  }
  
  public List<Entry> getEntryList()
  {
    return mEntry;
  }
  
  /**
   * Replaces the entry list by reference. Earlier entries in the old list are no longer reachable
   * from this object.
   */
  public OpenSocialResponseType setEntryList(List<Entry> entry)
  {
    mEntry = entry;
    return this;
  }
  
  /**
   * Appends in call order, which is also the order toJSON writes the "entry" array in.
   */
  public OpenSocialResponseType addEntry(Entry entry)
  {
    mEntry.add(entry);
    return this;
  }
  
  public CodCitiesType getCodCities()
  {
    return mCodCities;
  }
  
  public OpenSocialResponseType setCodCities(CodCitiesType codCities)
  {
    mCodCities = codCities;
    return this;
  }
  
  public CodOptionType getCodOption()
  {
    return mCodOption;
  }
  
  public OpenSocialResponseType setCodOption(CodOptionType codOption)
  {
    mCodOption = codOption;
    return this;
  }
  
  public PaypalPaymentType getPaypalPayment()
  {
    return mPaypalPayment;
  }
  
  public OpenSocialResponseType setPaypalPayment(PaypalPaymentType paypalPayment)
  {
    mPaypalPayment = paypalPayment;
    return this;
  }
  
  public GrantPromotionType getGrantPromotion()
  {
    return mGrantPromotion;
  }
  
  public OpenSocialResponseType setGrantPromotion(GrantPromotionType grantPromotion)
  {
    mGrantPromotion = grantPromotion;
    return this;
  }
  
  /**
   * Returns null rather than an empty instance when given null, so a missing nested object stays
   * null instead of becoming an object whose fields are all null. Otherwise it fills a new
   * instance, whose lists start empty, so each list ends up holding exactly the elements of its
   * JSON array.
   */
  public static OpenSocialResponseType newFromJSON(JSONObject js) throws JSONException
  {
    return (js == null) ? null : new OpenSocialResponseType().setFieldsFromJSON(js);
  }
  
  /**
   * Reads every key in a fixed order. Scalars and single parts are overwritten on each call, but
   * list elements are appended to the current lists. Calling this again on an already filled
   * instance therefore doubles list contents, e.g. a second read of two albums leaves four. A
   * JSONException from any key stops the read and leaves the fields set so far in place.
   */
  protected OpenSocialResponseType setFieldsFromJSON(JSONObject js) throws JSONException
  {
    // Each scalar goes straight from its JSONUtils reader into its setter with no range check, so
    // a value such as a negative startIndex is kept as received.
    setItemsPerPage(JSONUtils.optInteger(js, "itemsPerPage"));
    setStartIndex(JSONUtils.optLong(js, "startIndex"));
    setTotalResults(JSONUtils.optLong(js, "totalResults"));
    setIsFiltered(JSONUtils.optBoolean(js, "isFiltered"));
    setIsSorted(JSONUtils.optBoolean(js, "isSorted"));
    setIsUpdatedSince(JSONUtils.optBoolean(js, "isUpdatedSince"));
    // Each single nested part is taken by key with optJSONObject and passed to that part type's
    // newFromJSON. The result, whatever it is, replaces the field.
    setPerson(Person.newFromJSON(JSONUtils.optJSONObject(js, "person")));
    setRestEndpoints(RestEndpoints.newFromJSON(JSONUtils.optJSONObject(js, "restEndpoints")));
    setHiResDownload(HiResDownload.newFromJSON(JSONUtils.optJSONObject(js, "hiResDownload")));
    // When "album" is absent the list keeps its current contents. When it is present each element
    // must be an object, because JSONArray.getJSONObject throws JSONException otherwise, e.g.
    // ["x"] fails at index 0 and aborts the whole read.
    JSONArray albumArray = JSONUtils.optJSONArray(js, "album");
    if (albumArray != null)
    {
      // The length is read once before the loop. For example [{},{}] gives a length of 2 and so
      // two addAlbum calls, in array order.
      final int length = albumArray.length();
      for (int i = 0; i < length; i++)
      {
        addAlbum(Album.newFromJSON(albumArray.getJSONObject(i)));
      }
    }
    // "mediaItem" follows the same pattern: each element is appended through addMediaItem, and a
    // non-object element ends the read with JSONException.
    JSONArray mediaItemArray = JSONUtils.optJSONArray(js, "mediaItem");
    if (mediaItemArray != null)
    {
      final int length = mediaItemArray.length();
      for (int i = 0; i < length; i++)
      {
        addMediaItem(MediaItem.newFromJSON(mediaItemArray.getJSONObject(i)));
      }
    }
    setProject(GenericProjectDetail.newFromJSON(JSONUtils.optJSONObject(js, "project")));
    setProjectList(GenericProjectList.newFromJSON(JSONUtils.optJSONObject(js, "projectList")));
    setProjectSpec(GenericProjectDetailSpec.newFromJSON(JSONUtils.optJSONObject(js, "projectSpec")));
    setMrchInfo(MrchType.newFromJSON(JSONUtils.optJSONObject(js, "mrchInfo")));
    setAppMrchInfo(AppMrchInfoType.newFromJSON(JSONUtils.optJSONObject(js, "appMrchInfo")));
    setShoppingCart(ShoppingCart.newFromJSON(JSONUtils.optJSONObject(js, "shoppingCart")));
    setMessages(Message.newFromJSON(JSONUtils.optJSONObject(js, "messages")));
    // Each array element is converted as one PublisherEmailList and appended, so the list keeps
    // the JSON array order.
    JSONArray publisherEmailListArray = JSONUtils.optJSONArray(js, "publisherEmailList");
    if (publisherEmailListArray != null)
    {
      final int length = publisherEmailListArray.length();
      for (int i = 0; i < length; i++)
      {
        addPublisherEmailList(PublisherEmailList.newFromJSON(publisherEmailListArray.getJSONObject(i)));
      }
    }
    // Reading continues with single parts. These are independent of the lists above, so the order
    // between them matters only for where a JSONException stops the read.
    setAccountPromotion(AccountPromotionList.newFromJSON(JSONUtils.optJSONObject(js, "accountPromotion")));
    setPublisherEmail(PublisherEmail.newFromJSON(JSONUtils.optJSONObject(js, "publisherEmail")));
    setUserPhotoImage(UserPhotoImage.newFromJSON(JSONUtils.optJSONObject(js, "userPhotoImage")));
    setOrder(PublisherOrder.newFromJSON(JSONUtils.optJSONObject(js, "order")));
    setOrderstate(OrderStateResponse.newFromJSON(JSONUtils.optJSONObject(js, "orderstate")));
    setRetailStore(PublisherOrderStores.newFromJSON(JSONUtils.optJSONObject(js, "retailStore")));
    setMrchPrice(MrchPrice.newFromJSON(JSONUtils.optJSONObject(js, "mrchPrice")));
    setShippingOptions(ShippingOptions.newFromJSON(JSONUtils.optJSONObject(js, "shippingOptions")));
    setOrderHistory(OrderHistory.newFromJSON(JSONUtils.optJSONObject(js, "orderHistory")));
    setOrderHist(OrderHist.newFromJSON(JSONUtils.optJSONObject(js, "orderHist")));
    setForgotPassword(ForgotPassword.newFromJSON(JSONUtils.optJSONObject(js, "forgotPassword")));
    // "addressBook" is read as one ContactType, and "addressGroup" below as an array of the same
    // type.
    setAddressBook(ContactType.newFromJSON(JSONUtils.optJSONObject(js, "addressBook")));
    // Elements are appended to addressGroup through addAddressGroup. addressBook is not affected
    // by this array.
    JSONArray addressGroupArray = JSONUtils.optJSONArray(js, "addressGroup");
    if (addressGroupArray != null)
    {
      final int length = addressGroupArray.length();
      for (int i = 0; i < length; i++)
      {
        addAddressGroup(ContactType.newFromJSON(addressGroupArray.getJSONObject(i)));
      }
    }
    setAccount(AccountType.newFromJSON(JSONUtils.optJSONObject(js, "account")));
    setDevappdetails(DevAppDetailsType.newFromJSON(JSONUtils.optJSONObject(js, "devappdetails")));
    setShipping(ShippingType.newFromJSON(JSONUtils.optJSONObject(js, "shipping")));
    setPayment(PaymentType.newFromJSON(JSONUtils.optJSONObject(js, "payment")));
    // "prefStore" elements become PrefStoreType values appended in order. A missing key leaves the
    // list as it was.
    JSONArray prefStoreArray = JSONUtils.optJSONArray(js, "prefStore");
    if (prefStoreArray != null)
    {
      final int length = prefStoreArray.length();
      for (int i = 0; i < length; i++)
      {
        addPrefStore(PrefStoreType.newFromJSON(prefStoreArray.getJSONObject(i)));
      }
    }
    setDiscovery(DiscoveryType.newFromJSON(JSONUtils.optJSONObject(js, "discovery")));
    setLocalizedWebsite(LocalizedWebsiteType.newFromJSON(JSONUtils.optJSONObject(js, "localizedWebsite")));
    setTransfer(TransferResponseType.newFromJSON(JSONUtils.optJSONObject(js, "transfer")));
    // "entry" elements become Entry values appended in order, with the same rule that every
    // element must be a JSON object.
    JSONArray entryArray = JSONUtils.optJSONArray(js, "entry");
    if (entryArray != null)
    {
      final int length = entryArray.length();
      for (int i = 0; i < length; i++)
      {
        addEntry(Entry.newFromJSON(entryArray.getJSONObject(i)));
      }
    }
    setCodCities(CodCitiesType.newFromJSON(JSONUtils.optJSONObject(js, "codCities")));
    setCodOption(CodOptionType.newFromJSON(JSONUtils.optJSONObject(js, "codOption")));
    setPaypalPayment(PaypalPaymentType.newFromJSON(JSONUtils.optJSONObject(js, "paypalPayment")));
    setGrantPromotion(GrantPromotionType.newFromJSON(JSONUtils.optJSONObject(js, "grantPromotion")));
    // Returns this so newFromJSON can build, fill and return the instance in a single expression.
    return this;
  }
  
  /**
   * Builds a new JSONObject on every call and never caches it, so a later change to this object is
   * not reflected in JSON already returned. Any JSONException from a nested toJSON propagates to
   * the caller.
   */
  public JSONObject toJSON() throws JSONException
  {
    JSONObject js = new JSONObject();
    // The "typeName" marker is written first and is not read back by setFieldsFromJSON, so a round
    // trip through JSON ignores it.
    js.put("typeName", "openSocialResponseType");
    
    // The six scalars are always passed to the JSONUtils put helpers, even when null. What gets
    // written for a null value is decided there.
    JSONUtils.putInteger(js, "itemsPerPage", mItemsPerPage);
    JSONUtils.putLong(js, "startIndex", mStartIndex);
    JSONUtils.putLong(js, "totalResults", mTotalResults);
    JSONUtils.putBoolean(js, "isFiltered", mIsFiltered);
    JSONUtils.putBoolean(js, "isSorted", mIsSorted);
    JSONUtils.putBoolean(js, "isUpdatedSince", mIsUpdatedSince);
    // For each single part, a null field writes no key. A non-null field writes the nested object
    // its own toJSON returns.
    if (mPerson != null)
    {
      js.put("person", mPerson.toJSON());
    }
    if (mRestEndpoints != null)
    {
      js.put("restEndpoints", mRestEndpoints.toJSON());
    }
    if (mHiResDownload != null)
    {
      js.put("hiResDownload", mHiResDownload.toJSON());
    }
    // A list that is present is always written, even when empty. A fresh instance therefore
    // produces "album": [] together with the five other list keys holding empty arrays.
    if (mAlbum != null)
    {
      final int size = mAlbum.size();
      // Elements are converted by index in list order, so the JSON array order matches the list. A
      // null element would throw NullPointerException at its toJSON call.
      JSONArray ja = new JSONArray();
      for (int i = 0; i < size; i++)
      {
        ja.put(mAlbum.get(i).toJSON());
      }
      js.put("album", ja); 
    }
    // "mediaItem" is written the same way: an array of each element's toJSON, present whenever the
    // list reference is non-null.
    if (mMediaItem != null)
    {
      final int size = mMediaItem.size();
      JSONArray ja = new JSONArray();
      for (int i = 0; i < size; i++)
      {
        ja.put(mMediaItem.get(i).toJSON());
      }
      js.put("mediaItem", ja); 
    }
    if (mProject != null)
    {
      js.put("project", mProject.toJSON());
    }
    if (mProjectList != null)
    {
      js.put("projectList", mProjectList.toJSON());
    }
    if (mProjectSpec != null)
    {
      js.put("projectSpec", mProjectSpec.toJSON());
    }
    if (mMrchInfo != null)
    {
      js.put("mrchInfo", mMrchInfo.toJSON());
    }
    if (mAppMrchInfo != null)
    {
      js.put("appMrchInfo", mAppMrchInfo.toJSON());
    }
    if (mShoppingCart != null)
    {
      js.put("shoppingCart", mShoppingCart.toJSON());
    }
    if (mMessages != null)
    {
      js.put("messages", mMessages.toJSON());
    }
    // "publisherEmailList" is written as one array whose items are each element's own toJSON
    // output.
    if (mPublisherEmailList != null)
    {
      final int size = mPublisherEmailList.size();
      JSONArray ja = new JSONArray();
      for (int i = 0; i < size; i++)
      {
        ja.put(mPublisherEmailList.get(i).toJSON());
      }
      js.put("publisherEmailList", ja); 
    }
    if (mAccountPromotion != null)
    {
      js.put("accountPromotion", mAccountPromotion.toJSON());
    }
    if (mPublisherEmail != null)
    {
      js.put("publisherEmail", mPublisherEmail.toJSON());
    }
    if (mUserPhotoImage != null)
    {
      js.put("userPhotoImage", mUserPhotoImage.toJSON());
    }
    if (mOrder != null)
    {
      js.put("order", mOrder.toJSON());
    }
    if (mOrderstate != null)
    {
      js.put("orderstate", mOrderstate.toJSON());
    }
    if (mRetailStore != null)
    {
      js.put("retailStore", mRetailStore.toJSON());
    }
    if (mMrchPrice != null)
    {
      js.put("mrchPrice", mMrchPrice.toJSON());
    }
    if (mShippingOptions != null)
    {
      js.put("shippingOptions", mShippingOptions.toJSON());
    }
    if (mOrderHistory != null)
    {
      js.put("orderHistory", mOrderHistory.toJSON());
    }
    if (mOrderHist != null)
    {
      js.put("orderHist", mOrderHist.toJSON());
    }
    if (mForgotPassword != null)
    {
      js.put("forgotPassword", mForgotPassword.toJSON());
    }
    if (mAddressBook != null)
    {
      js.put("addressBook", mAddressBook.toJSON());
    }
    // addressGroup is written as its own array, separate from the addressBook object written just
    // above.
    if (mAddressGroup != null)
    {
      final int size = mAddressGroup.size();
      JSONArray ja = new JSONArray();
      for (int i = 0; i < size; i++)
      {
        ja.put(mAddressGroup.get(i).toJSON());
      }
      js.put("addressGroup", ja); 
    }
    if (mAccount != null)
    {
      js.put("account", mAccount.toJSON());
    }
    if (mDevappdetails != null)
    {
      js.put("devappdetails", mDevappdetails.toJSON());
    }
    if (mShipping != null)
    {
      js.put("shipping", mShipping.toJSON());
    }
    if (mPayment != null)
    {
      js.put("payment", mPayment.toJSON());
    }
    // "prefStore" becomes an array whenever the list reference is non-null, even when it has no
    // elements.
    if (mPrefStore != null)
    {
      final int size = mPrefStore.size();
      JSONArray ja = new JSONArray();
      for (int i = 0; i < size; i++)
      {
        ja.put(mPrefStore.get(i).toJSON());
      }
      js.put("prefStore", ja); 
    }
    if (mDiscovery != null)
    {
      js.put("discovery", mDiscovery.toJSON());
    }
    if (mLocalizedWebsite != null)
    {
      js.put("localizedWebsite", mLocalizedWebsite.toJSON());
    }
    if (mTransfer != null)
    {
      js.put("transfer", mTransfer.toJSON());
    }
    // "entry" is the last list written. Like the others, it is skipped only when the field itself
    // is null.
    if (mEntry != null)
    {
      final int size = mEntry.size();
      JSONArray ja = new JSONArray();
      for (int i = 0; i < size; i++)
      {
        ja.put(mEntry.get(i).toJSON());
      }
      js.put("entry", ja); 
    }
    if (mCodCities != null)
    {
      js.put("codCities", mCodCities.toJSON());
    }
    if (mCodOption != null)
    {
      js.put("codOption", mCodOption.toJSON());
    }
    if (mPaypalPayment != null)
    {
      js.put("paypalPayment", mPaypalPayment.toJSON());
    }
    if (mGrantPromotion != null)
    {
      js.put("grantPromotion", mGrantPromotion.toJSON());
    }
    // The returned object holds "typeName", whatever JSONUtils writes for the scalars, one key for
    // each non-null single part, and one array for each non-null list.
    return js;
  }
  
  /**
   * Compares every field in declaration order and returns false at the first mismatch. The
   * instanceof test lets a subclass instance compare equal to a base instance whose fields match.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (!(obj instanceof OpenSocialResponseType))
    {
      return false;
    }
    // The cast is valid because the instanceof check above rejected every other type.
    OpenSocialResponseType other = (OpenSocialResponseType) obj;
    // Each field uses the same null-safe test: both null counts as equal, exactly one null counts
    // as unequal, and otherwise the field's own equals decides. For example, itemsPerPage of 10
    // and 10 pass, while 10 and null fail.
    if (mItemsPerPage == null)
    {
      if (other.mItemsPerPage != null)
      {
        return false;
      }
    }
    else if(!mItemsPerPage.equals(other.mItemsPerPage))
    {
      return false;
    }
    if (mStartIndex == null)
    {
      if (other.mStartIndex != null)
      {
        return false;
      }
    }
    else if(!mStartIndex.equals(other.mStartIndex))
    {
      return false;
    }
    if (mTotalResults == null)
    {
      if (other.mTotalResults != null)
      {
        return false;
      }
    }
    else if(!mTotalResults.equals(other.mTotalResults))
    {
      return false;
    }
    if (mIsFiltered == null)
    {
      if (other.mIsFiltered != null)
      {
        return false;
      }
    }
    else if(!mIsFiltered.equals(other.mIsFiltered))
    {
      return false;
    }
    if (mIsSorted == null)
    {
      if (other.mIsSorted != null)
      {
        return false;
      }
    }
    else if(!mIsSorted.equals(other.mIsSorted))
    {
      return false;
    }
    if (mIsUpdatedSince == null)
    {
      if (other.mIsUpdatedSince != null)
      {
        return false;
      }
    }
    else if(!mIsUpdatedSince.equals(other.mIsUpdatedSince))
    {
      return false;
    }
    if (mPerson == null)
    {
      if (other.mPerson != null)
      {
        return false;
      }
    }
    else if(!mPerson.equals(other.mPerson))
    {
      return false;
    }
    if (mRestEndpoints == null)
    {
      if (other.mRestEndpoints != null)
      {
        return false;
      }
    }
    else if(!mRestEndpoints.equals(other.mRestEndpoints))
    {
      return false;
    }
    if (mHiResDownload == null)
    {
      if (other.mHiResDownload != null)
      {
        return false;
      }
    }
    else if(!mHiResDownload.equals(other.mHiResDownload))
    {
      return false;
    }
    // List fields compare through List.equals, which needs the same size and pairwise equal
    // elements in the same order. So [a, b] and [b, a] differ, and an empty list differs from a
    // null list.
    if (mAlbum == null)
    {
      if (other.mAlbum != null)
      {
        return false;
      }
    }
    else if(!mAlbum.equals(other.mAlbum))
    {
      return false;
    }
    if (mMediaItem == null)
    {
      if (other.mMediaItem != null)
      {
        return false;
      }
    }
    else if(!mMediaItem.equals(other.mMediaItem))
    {
      return false;
    }
    if (mProject == null)
    {
      if (other.mProject != null)
      {
        return false;
      }
    }
    else if(!mProject.equals(other.mProject))
    {
      return false;
    }
    if (mProjectList == null)
    {
      if (other.mProjectList != null)
      {
        return false;
      }
    }
    else if(!mProjectList.equals(other.mProjectList))
    {
      return false;
    }
    if (mProjectSpec == null)
    {
      if (other.mProjectSpec != null)
      {
        return false;
      }
    }
    else if(!mProjectSpec.equals(other.mProjectSpec))
    {
      return false;
    }
    if (mMrchInfo == null)
    {
      if (other.mMrchInfo != null)
      {
        return false;
      }
    }
    else if(!mMrchInfo.equals(other.mMrchInfo))
    {
      return false;
    }
    if (mAppMrchInfo == null)
    {
      if (other.mAppMrchInfo != null)
      {
        return false;
      }
    }
    else if(!mAppMrchInfo.equals(other.mAppMrchInfo))
    {
      return false;
    }
    if (mShoppingCart == null)
    {
      if (other.mShoppingCart != null)
      {
        return false;
      }
    }
    else if(!mShoppingCart.equals(other.mShoppingCart))
    {
      return false;
    }
    if (mMessages == null)
    {
      if (other.mMessages != null)
      {
        return false;
      }
    }
    else if(!mMessages.equals(other.mMessages))
    {
      return false;
    }
    // The publisherEmailList comparison follows the same list rule: order and every element must
    // match.
    if (mPublisherEmailList == null)
    {
      if (other.mPublisherEmailList != null)
      {
        return false;
      }
    }
    else if(!mPublisherEmailList.equals(other.mPublisherEmailList))
    {
      return false;
    }
    if (mAccountPromotion == null)
    {
      if (other.mAccountPromotion != null)
      {
        return false;
      }
    }
    else if(!mAccountPromotion.equals(other.mAccountPromotion))
    {
      return false;
    }
    if (mPublisherEmail == null)
    {
      if (other.mPublisherEmail != null)
      {
        return false;
      }
    }
    else if(!mPublisherEmail.equals(other.mPublisherEmail))
    {
      return false;
    }
    if (mUserPhotoImage == null)
    {
      if (other.mUserPhotoImage != null)
      {
        return false;
      }
    }
    else if(!mUserPhotoImage.equals(other.mUserPhotoImage))
    {
      return false;
    }
    if (mOrder == null)
    {
      if (other.mOrder != null)
      {
        return false;
      }
    }
    else if(!mOrder.equals(other.mOrder))
    {
      return false;
    }
    if (mOrderstate == null)
    {
      if (other.mOrderstate != null)
      {
        return false;
      }
    }
    else if(!mOrderstate.equals(other.mOrderstate))
    {
      return false;
    }
    if (mRetailStore == null)
    {
      if (other.mRetailStore != null)
      {
        return false;
      }
    }
    else if(!mRetailStore.equals(other.mRetailStore))
    {
      return false;
    }
    if (mMrchPrice == null)
    {
      if (other.mMrchPrice != null)
      {
        return false;
      }
    }
    else if(!mMrchPrice.equals(other.mMrchPrice))
    {
      return false;
    }
    if (mShippingOptions == null)
    {
      if (other.mShippingOptions != null)
      {
        return false;
      }
    }
    else if(!mShippingOptions.equals(other.mShippingOptions))
    {
      return false;
    }
    if (mOrderHistory == null)
    {
      if (other.mOrderHistory != null)
      {
        return false;
      }
    }
    else if(!mOrderHistory.equals(other.mOrderHistory))
    {
      return false;
    }
    if (mOrderHist == null)
    {
      if (other.mOrderHist != null)
      {
        return false;
      }
    }
    else if(!mOrderHist.equals(other.mOrderHist))
    {
      return false;
    }
    if (mForgotPassword == null)
    {
      if (other.mForgotPassword != null)
      {
        return false;
      }
    }
    else if(!mForgotPassword.equals(other.mForgotPassword))
    {
      return false;
    }
    if (mAddressBook == null)
    {
      if (other.mAddressBook != null)
      {
        return false;
      }
    }
    else if(!mAddressBook.equals(other.mAddressBook))
    {
      return false;
    }
    // addressGroup is compared as a list, while addressBook above is compared as a single value.
    if (mAddressGroup == null)
    {
      if (other.mAddressGroup != null)
      {
        return false;
      }
    }
    else if(!mAddressGroup.equals(other.mAddressGroup))
    {
      return false;
    }
    if (mAccount == null)
    {
      if (other.mAccount != null)
      {
        return false;
      }
    }
    else if(!mAccount.equals(other.mAccount))
    {
      return false;
    }
    if (mDevappdetails == null)
    {
      if (other.mDevappdetails != null)
      {
        return false;
      }
    }
    else if(!mDevappdetails.equals(other.mDevappdetails))
    {
      return false;
    }
    if (mShipping == null)
    {
      if (other.mShipping != null)
      {
        return false;
      }
    }
    else if(!mShipping.equals(other.mShipping))
    {
      return false;
    }
    if (mPayment == null)
    {
      if (other.mPayment != null)
      {
        return false;
      }
    }
    else if(!mPayment.equals(other.mPayment))
    {
      return false;
    }
    if (mPrefStore == null)
    {
      if (other.mPrefStore != null)
      {
        return false;
      }
    }
    else if(!mPrefStore.equals(other.mPrefStore))
    {
      return false;
    }
    if (mDiscovery == null)
    {
      if (other.mDiscovery != null)
      {
        return false;
      }
    }
    else if(!mDiscovery.equals(other.mDiscovery))
    {
      return false;
    }
    if (mLocalizedWebsite == null)
    {
      if (other.mLocalizedWebsite != null)
      {
        return false;
      }
    }
    else if(!mLocalizedWebsite.equals(other.mLocalizedWebsite))
    {
      return false;
    }
    if (mTransfer == null)
    {
      if (other.mTransfer != null)
      {
        return false;
      }
    }
    else if(!mTransfer.equals(other.mTransfer))
    {
      return false;
    }
    if (mEntry == null)
    {
      if (other.mEntry != null)
      {
        return false;
      }
    }
    else if(!mEntry.equals(other.mEntry))
    {
      return false;
    }
    if (mCodCities == null)
    {
      if (other.mCodCities != null)
      {
        return false;
      }
    }
    else if(!mCodCities.equals(other.mCodCities))
    {
      return false;
    }
    if (mCodOption == null)
    {
      if (other.mCodOption != null)
      {
        return false;
      }
    }
    else if(!mCodOption.equals(other.mCodOption))
    {
      return false;
    }
    if (mPaypalPayment == null)
    {
      if (other.mPaypalPayment != null)
      {
        return false;
      }
    }
    else if(!mPaypalPayment.equals(other.mPaypalPayment))
    {
      return false;
    }
    if (mGrantPromotion == null)
    {
      if (other.mGrantPromotion != null)
      {
        return false;
      }
    }
    else if(!mGrantPromotion.equals(other.mGrantPromotion))
    {
      return false;
    }
    // Reached only when every field has passed its null-safe comparison.
    return true;
  }
  
  /**
   * Uses exactly the fields equals compares, in the same order, so equal instances always get
   * equal hash codes.
   */
  @Override
  public int hashCode()
  {
    // Starts at 1, and for each field multiplies by 31 and adds that field's hash, using 0 for
    // null. Intermediate values wrap silently on int overflow.
    int result = 1;
    // Worked example: an itemsPerPage of 5 gives 31 * 1 + 5 = 36.
    result = 31 * result + ((mItemsPerPage == null) ? 0 : mItemsPerPage.hashCode());
    // Continuing the example, a null startIndex gives 31 * 36 + 0 = 1116.
    result = 31 * result + ((mStartIndex == null) ? 0 : mStartIndex.hashCode());
    result = 31 * result + ((mTotalResults == null) ? 0 : mTotalResults.hashCode());
    result = 31 * result + ((mIsFiltered == null) ? 0 : mIsFiltered.hashCode());
    result = 31 * result + ((mIsSorted == null) ? 0 : mIsSorted.hashCode());
    result = 31 * result + ((mIsUpdatedSince == null) ? 0 : mIsUpdatedSince.hashCode());
    result = 31 * result + ((mPerson == null) ? 0 : mPerson.hashCode());
    result = 31 * result + ((mRestEndpoints == null) ? 0 : mRestEndpoints.hashCode());
    result = 31 * result + ((mHiResDownload == null) ? 0 : mHiResDownload.hashCode());
    // An empty ArrayList hashes to 1, not 0. An empty album list and a null one therefore
    // contribute differently here, matching equals, which also treats them as different.
    result = 31 * result + ((mAlbum == null) ? 0 : mAlbum.hashCode());
    result = 31 * result + ((mMediaItem == null) ? 0 : mMediaItem.hashCode());
    result = 31 * result + ((mProject == null) ? 0 : mProject.hashCode());
    result = 31 * result + ((mProjectList == null) ? 0 : mProjectList.hashCode());
    result = 31 * result + ((mProjectSpec == null) ? 0 : mProjectSpec.hashCode());
    result = 31 * result + ((mMrchInfo == null) ? 0 : mMrchInfo.hashCode());
    result = 31 * result + ((mAppMrchInfo == null) ? 0 : mAppMrchInfo.hashCode());
    result = 31 * result + ((mShoppingCart == null) ? 0 : mShoppingCart.hashCode());
    result = 31 * result + ((mMessages == null) ? 0 : mMessages.hashCode());
    result = 31 * result + ((mPublisherEmailList == null) ? 0 : mPublisherEmailList.hashCode());
    result = 31 * result + ((mAccountPromotion == null) ? 0 : mAccountPromotion.hashCode());
    result = 31 * result + ((mPublisherEmail == null) ? 0 : mPublisherEmail.hashCode());
    result = 31 * result + ((mUserPhotoImage == null) ? 0 : mUserPhotoImage.hashCode());
    result = 31 * result + ((mOrder == null) ? 0 : mOrder.hashCode());
    result = 31 * result + ((mOrderstate == null) ? 0 : mOrderstate.hashCode());
    result = 31 * result + ((mRetailStore == null) ? 0 : mRetailStore.hashCode());
    result = 31 * result + ((mMrchPrice == null) ? 0 : mMrchPrice.hashCode());
    result = 31 * result + ((mShippingOptions == null) ? 0 : mShippingOptions.hashCode());
    result = 31 * result + ((mOrderHistory == null) ? 0 : mOrderHistory.hashCode());
    result = 31 * result + ((mOrderHist == null) ? 0 : mOrderHist.hashCode());
    result = 31 * result + ((mForgotPassword == null) ? 0 : mForgotPassword.hashCode());
    result = 31 * result + ((mAddressBook == null) ? 0 : mAddressBook.hashCode());
    result = 31 * result + ((mAddressGroup == null) ? 0 : mAddressGroup.hashCode());
    result = 31 * result + ((mAccount == null) ? 0 : mAccount.hashCode());
    result = 31 * result + ((mDevappdetails == null) ? 0 : mDevappdetails.hashCode());
    result = 31 * result + ((mShipping == null) ? 0 : mShipping.hashCode());
    result = 31 * result + ((mPayment == null) ? 0 : mPayment.hashCode());
    result = 31 * result + ((mPrefStore == null) ? 0 : mPrefStore.hashCode());
    result = 31 * result + ((mDiscovery == null) ? 0 : mDiscovery.hashCode());
    result = 31 * result + ((mLocalizedWebsite == null) ? 0 : mLocalizedWebsite.hashCode());
    result = 31 * result + ((mTransfer == null) ? 0 : mTransfer.hashCode());
    result = 31 * result + ((mEntry == null) ? 0 : mEntry.hashCode());
    result = 31 * result + ((mCodCities == null) ? 0 : mCodCities.hashCode());
    result = 31 * result + ((mCodOption == null) ? 0 : mCodOption.hashCode());
    result = 31 * result + ((mPaypalPayment == null) ? 0 : mPaypalPayment.hashCode());
    result = 31 * result + ((mGrantPromotion == null) ? 0 : mGrantPromotion.hashCode());
    // The result depends on every nested part's hashCode, so changing any field or list after the
    // object is placed in a hash-based collection can leave it unfindable there.
    return result;
  }
}
