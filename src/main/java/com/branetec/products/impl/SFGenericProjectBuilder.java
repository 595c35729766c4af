package com.branetec.products.impl;

import android.content.Context;
import android.net.Uri;

import com.branetec.android.generated.bean.ArgbColorChoice;
import com.branetec.android.generated.bean.Attribute;
import com.branetec.android.generated.bean.AttributeSpec;
import com.branetec.android.generated.bean.ColorValue;
import com.branetec.android.generated.bean.EnumeratedValue;
import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.android.generated.bean.NumericRange;
import com.branetec.android.generated.bean.NumericValue;
import com.branetec.android.generated.bean.StringValue;
import com.branetec.android.generated.bean.Surface;
import com.branetec.android.generated.bean.SurfaceCategory;
import com.branetec.android.generated.bean.SurfaceCategorySpec;
import com.branetec.android.generated.bean.UserPhotoImage;
import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFImage;
import com.branetec.checkout.SFMerchandise;
import com.branetec.checkout.SFProjectSurface;
import com.branetec.internal.core.SFConstants;
import com.branetec.products.SFIGenericProjectBuilder;
import com.branetec.products.SFIProject;
import com.branetec.products.SFIProjectBuilder;
import com.branetec.util.SFImageHelper;
import com.branetec.util.SFLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

    public class SFGenericProjectBuilder
        implements SFIGenericProjectBuilder
    {
      private static final SFLogger sLogger = SFLogger.getInstance(SFGenericProjectBuilder.class.getName());

      protected static final String RENDERINGTYPE = "renderingType";

      private static final String ATTR_NAME_ORIENTATION = "orientation";
      private static final String ATTR_NAME_PICTURE_ORIENTATION = "picture_orientation";
      private static final String PORTRAIT = "portrait";
      private static final String LANDSCAPE = "landscape";

      protected boolean m_performDimensionCheck = true;
      protected final Context m_context;
      protected final SFMerchandise m_mrchInfo; // could be good to have a pointer to the entire spec.
      /**
       * The merchandise spec of this project.
       */
      protected final GenericProjectDetailSpec m_spec;

      protected String m_projectName;
      /**
       * a list of global project attributes, that don't apply to any particular surface.
       */
      protected Map<String, Attribute> m_projectAttributeMap = new HashMap<String, Attribute>();

      /**
       * Project-specific product image. If it's null, one of the images in the project is picked.
       */
      protected Uri m_productImageUri;

      protected int m_quantity;

      /**
       * The key of this map is the surface-category name, and the value is the list of actual surfaces.
       */
      private Map<String, List<SFProjectSurface>> m_categoryMap = new HashMap<String, List<SFProjectSurface>>();

      private static final long SURFACE_NUM_START = 1;

      public SFGenericProjectBuilder(Context ctx, SFMerchandise mrchInfo, GenericProjectDetailSpec spec)
        throws SFException
      {
        m_context = ctx;
        m_mrchInfo = mrchInfo;
        m_spec = spec;
        m_quantity = 1;
        m_projectName = mrchInfo.getMrchDesc() + " project";
        // Rendering type is stored as an ordinary project attribute under RENDERINGTYPE, so every
        // new builder starts with NO_RENDERING already present in the attribute map.
        setRenderingType(SFIProjectBuilder.RenderingType.NO_RENDERING);
      }

      @Override
      public void setProjectAttribute(String attrname, String attrvalue)
        throws SFException
      {
        sLogger.debug("Setting attribute '" + attrname + "' with value '" + attrvalue + "'.");
        AttributeSpec target = findProjectAttributeSpecOrThrow(attrname);
        checkAttributeHasStringValue(target, attrname, attrvalue);
        // The spec is checked before storing, so an unknown name or an illegal value leaves any
        // earlier value for this name untouched. A legal value replaces the previous one.
        m_projectAttributeMap.put(attrname, makeStringValueAttribute(attrname, attrvalue));
      }

      @Override
      public void setProjectAttribute(String attrname, BigDecimal attrvalue)
        throws SFException
      {
        sLogger.debug("Setting attribute '" + attrname + "' with value '" + attrvalue + "'.");
        AttributeSpec target = findProjectAttributeSpecOrThrow(attrname);
        checkAttributeHasRangeValue(target, attrname, attrvalue);
        m_projectAttributeMap.put(attrname, makeNumericValueAttribute(attrname, attrvalue));
      }

      @Override
      public void setProjectAttribute(String attrname, ColorValue attrvalue)
        throws SFException
      {
        sLogger.debug("Setting attribute '" + attrname + "' with value '" + attrvalue + "'.");
        AttributeSpec target = findProjectAttributeSpecOrThrow(attrname);
        checkAttributeHasColorValue(target, attrname, attrvalue);
        m_projectAttributeMap.put(attrname, makeColorValueAttribute(attrname, attrvalue));
      }

      @Override
      public void setQuantity(int quantity)
      {
        m_quantity = quantity;
      }

      @Override
      public void setProjectName(String name)
      {
        m_projectName = name;
      }

      @Override
      public void setProjectSurfaces(String category, List<SFProjectSurface> projectSurfaces)
        throws SFException
      {
        // A null list clears the category. That is allowed even for a category missing from the
        // spec, and build will then fail for any category the spec requires.
        if (projectSurfaces == null) {
          m_categoryMap.remove(category);
        } else {
          SurfaceCategorySpec spec = findSurfaceCategorySpecByNameOrThrow(category);
          checkProjectSurfaceListMeetsSpec(spec, projectSurfaces);

          // The list is copied, so later changes to the caller's list do not affect the project.
          // Surface count is checked against the spec's minimum and maximum here, while image
          // validation waits until build.
          m_categoryMap.put(category, new ArrayList<SFProjectSurface>(projectSurfaces));
        }
      }

      @Override
      public List<SFProjectSurface> getProjectSurfaces(String category)
      {
        if (category == null) {
          return null;
        }

        List<SFProjectSurface> ret = m_categoryMap.get(category);
        // The returned list is read-only. Change surfaces only through setProjectSurfaces.
        return (ret == null) ? null : Collections.unmodifiableList(ret);
      }

      @Override
      public void setRenderingType(final SFIProjectBuilder.RenderingType renderingType)
      {
        // Null removes the attribute rather than storing an empty value.
        if (renderingType == null)
        {
          m_projectAttributeMap.remove(RENDERINGTYPE);
        }
        else
        {
          m_projectAttributeMap.put(RENDERINGTYPE, makeStringValueAttribute(RENDERINGTYPE, renderingType.toString()));
        }
      }

      @Override
      public List<AttributeSpec> getProjectAttributes()
      {
        return m_spec.getProjectAttributesList();
      }

      @Override
      public GenericProjectDetailSpec getProjectSpec()
      {
        return m_spec;
      }

      @Override
      public SFIProject build()
        throws SFException
      {
        sLogger.debug("Building the project.");

        SFGenericProjectDetailWithImages ret = buildGenericProjectDetailWithImages();
        try {
          // toJSON is called here so that a project which cannot be serialised fails at build time
          // as an SFException.
          sLogger.debug("CGenericProjectDetailsWithImages is Built: " + ret.toJSON());
          return ret;
        } catch (JSONException je) {
          sLogger.error("Project cannot be built, something is wrong ",  je);
          throw new SFException(SFErrorCodes.INTERNAL_ERROR.getErrorCode(), "Error Creating the project. ", je);
        }
      }

      protected void setImageDimensionCheck(boolean v) {
          m_performDimensionCheck = v;
      }

      /*
       * The 'magic' method: take the project as it currently is and convert it to a SFGenericProjectDetailWithImages,
       * or throw an error if it's invalid/
       */
      private SFGenericProjectDetailWithImages buildGenericProjectDetailWithImages()
        throws SFException
      {
        // Every project starts in status "BRW" with app version 4. The leading merchandise id
        // comes from the merchandise this builder was created for.
        GenericProjectDetail project = new GenericProjectDetail()
          .setAppVersion(4)
          .setLeadingMrchId(m_mrchInfo.getMrchId())
          .setStatus("BRW")
          .setProjectName(m_projectName);

        for (Attribute attr : m_projectAttributeMap.values()) {
          project.addProjectAttributes(attr);
        }

        // Required attributes that were not set get the first allowed value of their spec.
        for (AttributeSpec aspec : m_spec.getProjectAttributesList()) {
            if (aspec.getIsRequired()) {
          String name = aspec.getAttrName();
          if (!m_projectAttributeMap.containsKey(name)) {

            List<EnumeratedValue> eval = aspec.getEnumeratedValueList();
            if ((eval != null) && (eval.size() > 0)) {
              project.addProjectAttributes(makeStringValueAttribute(name, eval.get(0).getValue()));
              continue;
            }

            List<NumericRange> ranges = aspec.getNumericRangeList();
            if ((ranges != null) && (ranges.size() > 0)) {
              project.addProjectAttributes(makeNumericValueAttribute(name, ranges.get(0).getLowerBound()));
              continue;
            }

            List<ArgbColorChoice> choices = aspec.getArgbColorChoiceList();
            if ((choices != null) && (choices.size() > 0))
            {
              ArgbColorChoice c = choices.get(0);
              project.addProjectAttributes(
                makeColorValueAttribute(name, 
                  new ColorValue()
                    .setAlpha(c.getAlpha())
                    .setBlue(c.getBlue())
                    .setGreen(c.getGreen())
                    .setRed(c.getRed())));
              }
            }
          }
        }

        List<SFImage> images = new ArrayList<SFImage>();

        {
          // Let's make sure all the categories in the project are present in the lists.

          for (SurfaceCategorySpec spec : m_spec.getSurfaceCategoriesList()) {
            if (!m_categoryMap.containsKey(spec.getCategoryName())) {
              throw new SFException(
                SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
                "Missing project list for " + spec.getCategoryName());
            }
          }

          for (String category : m_categoryMap.keySet()) {
            List<SFProjectSurface> pslist = m_categoryMap.get(category);

          SurfaceCategory scat = new SurfaceCategory().setCategoryName(category);

            SurfaceCategorySpec spec = findSurfaceCategorySpecByNameOrThrow(category);
          // Surface numbers restart at SURFACE_NUM_START for every category, so the first surface
          // of each category is number 1.
          long surfaceNumber = SURFACE_NUM_START;
            for (SFProjectSurface ps : pslist) {
              Map<String, SFImage> layouts = ps.getLayoutMap();
              // Each surface must hold exactly one layout image, because this builder only
              // produces full-bleed surfaces.
              if (layouts.size() != 1) {
                throw new SFException(
                  SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
                  "Surface for " + category + " not a full-bleed surface (" + layouts.size() + ")");
              }
              for (String layoutid : layouts.keySet()) {
                SFImage im = layouts.get(layoutid);

                validateImageForSurface(spec, layoutid, im);
              }
              // The post-increment passes the current number and then advances it. This call also
              // appends the copied images to the shared images list, which the product-image
              // fallback below reads.
              scat.addSurfaces(buildProjectSurface(ps, scat, surfaceNumber++, images));
            }
            project.addSurfaceCategories(scat);
          }
        }

        // An explicit product image set through setProductImage takes precedence. Otherwise the
        // first image collected is used, preferring its full image URI over its thumbnail.
        Uri prodImgUri = m_productImageUri;
        if (prodImgUri == null)
        {
          sLogger.debug("No product image specified - let's find one");
          // just grab the first one.
          SFImage prodImg = images.get(0);
          if (prodImg.getImageUri() != null)
          {
            prodImgUri = prodImg.getImageUri();

          } else
          {
            prodImgUri = prodImg.getThumbnailUri();

          }
        }
        // The quantity passed here is the one stored by setQuantity (1 unless changed).
        return new SFGenericProjectDetailWithImages(project, m_quantity, images, prodImgUri);
      }

      /*
       * Builds the Service-spec Surface object from the Checkout-spec object "ps".
       * images is appended to with the SFImages that are used in this surface.
       */
      private Surface buildProjectSurface(SFProjectSurface ps, SurfaceCategory scat, long surfaceNumber, List<SFImage> images)
        throws SFException
      {
        Surface ret = new Surface().setSurfaceNumber(surfaceNumber);
        for (Attribute attr : ps.getSurfaceAttributes().values()) 
        {
          ret.addSurfaceAttributes(attr);
        }

        Map<String, SFImage> layoutMap = ps.getLayoutMap();
        if ((layoutMap == null) || (layoutMap.size() == 0)) 
        {
          throw new SFException(
            SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
            "Missing image list for  " + scat.getCategoryName());
        }

        for (String layoutid : layoutMap.keySet())
        {
          SFImage imOrig = layoutMap.get(layoutid);
          // Category and surface number are written onto a copy, so the caller's SFImage instances
          // stay unchanged.
          SFImage im = SFImage.copy(imOrig);

          im.setSurfaceCategory(scat.getCategoryName());
          im.setSurfaceNumber(surfaceNumber);
          images.add(im);

          // Only album images become UserPhotoImage entries on the surface. Images of other types
          // are still added to the images list, but the Surface itself gets no image reference for
          // them.
          switch (im.getImageType())
          {
            case BRANETEC_ALBUM:
              //TODO: what about local images?
              UserPhotoImage userPhotoImage = new UserPhotoImage();
              userPhotoImage.setAlbumId(im.getAlbumID());
              userPhotoImage.setPictId(im.getPictureId());
              userPhotoImage.setLayoutId(layoutid);
              ret.addUserPhotoImages(userPhotoImage);

          }
        }

        return ret;
      }

      /**
       * Returns the best AttributeSpec object from SPEC matching NAME, or throw an error if there is none.
       * @see findProjectAttributeSpec 
      */
      protected AttributeSpec findProjectAttributeSpecOrThrow(String attrname)
        throws SFException
      {
        AttributeSpec aspec = findProjectAttributeSpec(attrname);
        if (aspec == null) 
        {
          throw new SFException(
            SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
            attrname + " is not a valid project attribute");
        }
        return aspec;
      }

      /**
       * Returns the best AttributeSpec object from SPEC matching NAME, or null if there is none.
       * In the case of two project attributes with the same name, should return the first one.
       */
      protected AttributeSpec findProjectAttributeSpec(String attrname)
      {
        for (AttributeSpec aspec : m_spec.getProjectAttributesList()) 
        {
          // The first spec with a matching name wins, so a duplicate later in the list is never
          // used.
          if (attrname.equals(aspec.getAttrName())) {
            return aspec;
          }
        }
        return null;
      }

      /*
       * Convenience function: look up the spec and throws an exception of it can't be done, 
       * return it, otherwise.
       */
      protected SurfaceCategorySpec findSurfaceCategorySpecByNameOrThrow(String catName)
        throws SFException
      {
        SurfaceCategorySpec catSpec = findSurfaceCategorySpecByName(catName);
        if (catSpec == null) 
        {
          throw new SFException(SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
            "Category '" + catName + "' not found for " + m_mrchInfo + " in its the spec.");
        }
        return catSpec;
      }

      protected SurfaceCategorySpec findSurfaceCategorySpecByName(String catName)
      {
        for (SurfaceCategorySpec spec : m_spec.getSurfaceCategoriesList()) 
        {
          // The name match is exact and case-sensitive, and the first matching category wins.
          if (spec.getCategoryName().equals(catName)) {
            return spec;
          }
        }
        return null;
      }

      /**
       * Returns a list of full-bleed surfaces from IMAGES.
       */
      static final List<SFProjectSurface> asFullBleedSurfaceList(List<SFImage> images)
      {
        List<SFProjectSurface> ret = new ArrayList<SFProjectSurface>();
        for (SFImage im : images) {
          ret.add(SFProjectSurface.newFullBleedSurface(im));
        }
        // Each image becomes its own one-image surface, in input order. The result is read-only.
        return Collections.unmodifiableList(ret);
      }

      /**
       * Returns a list of full-bleed SFImages from SURFACES, or throws if 
       * any surfaces can't be converted to images (which means there was 
       * more than one SFImage in the surface.)
       */
      static final List<SFImage> asFullBleedImageList(List<SFProjectSurface> surfaces)
        throws SFException
      {
        List<SFImage> ret = new ArrayList<SFImage>();
        for (SFProjectSurface surface : surfaces) {
          Map<String, SFImage> map = surface.getLayoutMap();

          if (map == null) 
          {
            throw new SFException(
              SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
              "Cannot convert surface with no images to full-bleed");
          }

          // A surface converts only if it holds exactly one image. An empty map is rejected as
          // well.
          if (map.size() != 1) 
          {
            throw new SFException(
              SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
              "Cannot convert surface with " + map.size() + " images to single full-bleed image.");
          }

          for (SFImage im : map.values()) {
            ret.add(im);
          }
        }
        return Collections.unmodifiableList(ret);
      }

      private static final void checkAttributeHasStringValue(AttributeSpec target, String attrname, String attrvalue)
        throws SFException
      {
         List<EnumeratedValue> eval = target.getEnumeratedValueList();
        // The value must equal one of the enumerated choices exactly, with a case-sensitive
        // comparison.
        for (EnumeratedValue e : eval) {
          if (attrvalue.equals(e.getValue())) {
            return;
          }
        }
        throw new SFException(
          SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(), attrvalue + " is not a legal choice for " + attrname);
      }

      private static final void checkAttributeHasRangeValue(AttributeSpec target, String attrname, BigDecimal attrvalue)
        throws SFException
      {
        List<NumericRange> ranges = target.getNumericRangeList();
        if (ranges == null) 
        {
          throw new SFException(
            SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
            attrname + " is not a numeric project attribute");
        }
        for (NumericRange r : ranges) {
          // Both bounds are inclusive. Because compareTo ignores BigDecimal scale, 2.0 and 2.00
          // count as the same value. A value only has to fall inside any one of the ranges.
          if ((attrvalue.compareTo(r.getLowerBound()) >= 0) && (attrvalue.compareTo(r.getUpperBound()) <= 0)) {
            return;
          }
        }
        throw new SFException(
          SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(), attrvalue + " is not a legal choice for " + attrname);
      }

      private static final void checkAttributeHasColorValue(AttributeSpec target, String attrname, ColorValue attrvalue)
        throws SFException
      {
         List<ArgbColorChoice> colors = target.getArgbColorChoiceList();
        if (colors == null) 
        {
          throw new SFException(
            SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
            attrname + " is not a color-value project attribute");
        }
        for (ArgbColorChoice c : colors) {
          // All four ARGB channels must match a single choice.
          if (c.getAlpha().equals(attrvalue.getAlpha()) 
            && c.getBlue().equals(attrvalue.getBlue())
            && c.getGreen().equals(attrvalue.getGreen())
            && c.getRed().equals(attrvalue.getRed()))
          {
            return;
          }
        }
        throw new SFException(
          SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(), attrvalue + " is not a legal choice for " + attrname);
      }

      private final void checkProjectSurfaceListMeetsSpec(SurfaceCategorySpec spec, List<SFProjectSurface> projectSurfaces)
        throws SFException
      {

        // Both limits are inclusive. For example, with min 2 and max 4, lists of size 2, 3 and 4
        // are accepted.
        if (projectSurfaces.size() > spec.getMaxSurfaces())
        {
          throw new SFException(
            SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
            "Getting " + projectSurfaces.size() + " project surface(s), while the project only allows " 
              + spec.getMaxSurfaces() + " for " + spec.getCategoryName());
        }

        if (projectSurfaces.size() < spec.getMinSurfaces())
        {
          throw new SFException(
            SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
            "Getting " + projectSurfaces.size() + " project surface(s), while the project needs at least " 
              + spec.getMinSurfaces() + " for " + spec.getCategoryName());
        }

        // I could check that images are of the right size, but it's not necessary...
      }

        /* Performs the following checks:
         * - image cannot be null
         * - while image is a local image, it has HxW compatible with SurfaceCategorySpec, taking into account the project orientation
         */
        private void validateImageForSurface(SurfaceCategorySpec targetSpec, String layoutid, SFImage image)
                throws SFException
      {
        if (image == null) {
          throw new SFException(SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(),
                                "Image cannot be null.");
        }

      // Dimensions are only checked for LOCAL images, and only while m_performDimensionCheck is
      // true. Subclasses can turn it off through setImageDimensionCheck.
      if (m_performDimensionCheck) {
      sLogger.debug("Flag is on. Enforcing image dimension check");
      if (image.getImageType() == SFConstants.SFImageType.LOCAL) {
          validateImageDimension(targetSpec, image);
      }
        } else {
      sLogger.debug("Flag is off. Relaxing on image dimension check");
      }
      }

          /*
           * Checks that the dimensions of a local image is compatible with AttributeSpec target,
           * taking into consideration the orientation of the project.
           * If there is no inconsistency, does nothing.
           * If there is an inconsistency, throws a INVALID_IMAGE_DIMENSIONS exception.
           */
          private void validateImageDimension(SurfaceCategorySpec target, SFImage image) throws SFException {
            //FIXME: validate that the image given exists and its size is a supported size for printing.

            if (image.getImageType() == SFConstants.SFImageType.REMOTE || image.getImageType() == SFConstants.SFImageType.BRANETEC_ALBUM) {
              return;
            }
              // This fills in the width and height on the image, and it must run before they are
              // read below.
              SFImageHelper.calculateImageWidthAndHeight(m_context, image);

              sLogger.debug("Image WxH=" + image.getImageWidth() + "x" + image.getImageHeight()
                      + ", spec's WxH=" + target.getWidthInPixels() + "x" + target.getHeightInPixels());


              long specW;
              long specH;
              long imgW;
              long imgH;
          long origSpecW = target.getWidthInPixels();
          long origSpecH = target.getHeightInPixels();
          imgW = image.getImageWidth();
          imgH = image.getImageHeight();
          specW = origSpecW;
          specH = origSpecH;

           // The orientation is read from the attributes set explicitly. A required orientation
           // that build fills in with its default is not yet in the map here, so it counts as
           // unset.
           String orientation = findProjectOrientationAttributeValue();
           sLogger.debug("Project orientation is set to " + orientation);
           // At this point there are three potential problems:
           // 1) the spec has no orientation info, but the image is not the spec HxW
           // 2) orientation=landscape but the image is not the spec HxW
           // 3) orientation=portrait but the image is not the spec WxH
           if (orientation == null) {
             // With no orientation attribute, the image passes if it matches the spec either way
             // round. A 1200x1800 image is accepted for a 1800x1200 spec.
             if ((equalWithinTolerence(imgW, specW) && equalWithinTolerence(imgH, specH))
               || (equalWithinTolerence(imgH, specW) && equalWithinTolerence(imgW, specH))) {
             return; // HxW is OK... (from this point on, an error is being thrown)
             }
           } else {
             // A project orientation reorders the spec sides so the longer one lies along the
             // image's width (landscape) or height (portrait). For example, a 1800x1200 spec
             // becomes W=1800, H=1200 for landscape and W=1200, H=1800 for portrait, whichever way
             // round the spec stores them.
             if (LANDSCAPE.equals(orientation)) {
               specW = Math.max(origSpecH, origSpecW);
               specH = Math.min(origSpecH, origSpecW);
             } else if (PORTRAIT.equals(orientation)) {
               specH = Math.max(origSpecH, origSpecW);
               specW = Math.min(origSpecH, origSpecW);
             }

             sLogger.debug("Image WxH=" + imgW + "x" + imgH + ", valid WxH=" + specW + "x" + specH);

             // With an orientation set, only one way round passes: the image must match the
             // reordered spec exactly. An orientation value other than landscape or portrait
             // leaves the spec as stored, so only an image in the stored width and height passes.
             if (equalWithinTolerence(imgW, specW) && equalWithinTolerence(imgH, specH)) {
               sLogger.debug("Passed size dimension validation.");
               return; // WxH is OK... (from this point on, an error is being thrown)
             }           
           }

           /* get here only if WxH does NOT match. */
           throw new SFException(SFErrorCodes.INVALID_IMAGE_DIMENSIONS.getErrorCode(),
             image.getImageUri().toString() + " is "
             + image.getImageWidth() + "x" + image.getImageHeight()
             + ", but '" + target.getCategoryName() + " 'from merchandise "
             + m_mrchInfo + "' needs " + target.getWidthInPixels() + "x" + target.getHeightInPixels());
         }

   /**
    * Returns a the string value of the 'orientation' project attribute, or null if it is not set.
    */
   private String findProjectOrientationAttributeValue()
   {
     // The name "orientation" is preferred. "picture_orientation" is only consulted when
     // "orientation" has no string value.
     StringValue sv = getProjectStringAttributeValueByName(ATTR_NAME_ORIENTATION);
     if (sv == null) 
     {
       // handle the case where the attribute is named "picture_orientation", in case there's a mrch that uses this name
       sv = getProjectStringAttributeValueByName(ATTR_NAME_PICTURE_ORIENTATION);
     }

     return (sv != null) ? sv.getValue() : null;
   }

      /**
       * Retrieves the project attribute named "attrname" as a StringValue, 
       * or returns null if (a) there is no such attribute, or (b) it has no string value
       */
      protected StringValue getProjectStringAttributeValueByName(String attrName)
      {
        Attribute at = m_projectAttributeMap.get(attrName);
        if (at != null) {
        return at.getStringValue();
        }
        return null;
      }

      protected NumericValue getProjectNumericAttributeValueByName(String attrName)
      {
        Attribute at = m_projectAttributeMap.get(attrName);
        if (at != null) {
          return at.getNumericValue();
        }
        return null;
      }

      private ColorValue getProjectColorAttributeValueByName(String attrName)
      {
         Attribute at = m_projectAttributeMap.get(attrName);
         return at.getColorValue();
       }

      private AttributeSpec findProjectOrientationAttrSpec()
      {
        AttributeSpec ret = findProjectAttributeSpec(ATTR_NAME_ORIENTATION);
        if (ret == null) 
        {
          ret = findProjectAttributeSpec(ATTR_NAME_PICTURE_ORIENTATION);
        }
        return ret;
      }

      /**
       * validate the image dimension as per equality with the spec dimension.
       */
      private boolean equalWithinTolerence (final long val1, final long val2)
      {
          // Only exact equality passes. A single pixel of difference fails the dimension check.
          return (val1 == val2 ? true : false);
      }

      private static final Attribute makeStringValueAttribute(String name, String value)
      {
        return new Attribute().setAttrName(name).setStringValue(new StringValue().setValue(value));
      }

      private static final Attribute makeNumericValueAttribute(String name, BigDecimal value)
      {
        return new Attribute().setAttrName(name).setNumericValue(new NumericValue().setValue(value));
      }

      private static final Attribute makeColorValueAttribute(String name, ColorValue value)
      {
        return new Attribute().setAttrName(name).setColorValue(value);
      }

      @Override
      public void setProductImage(Uri productImageUri) throws SFException
      {
        m_productImageUri = SFImage.sane(productImageUri);
      }

    }
