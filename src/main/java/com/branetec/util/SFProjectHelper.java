/*
 * Read-only lookups over a list of project wrappers, chosen by position, that reach through each
 * wrapper's GenericProjectDetail to its ids, surface categories, surfaces and images. Quantity is
 * the wrapper's set count, multiplied by the total number of surfaces when the first surface
 * category's name contains "print". A position outside the list throws IndexOutOfBoundsException
 * from the list lookup.
 */
package com.branetec.util;

import android.net.Uri;

import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.generated.bean.Surface;
import com.branetec.android.generated.bean.SurfaceCategory;
import com.branetec.checkout.SFImage;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;

import java.util.List;

/*
 * Static helper for read-only operations on projects and business logic for quantity and description 
 */
public class SFProjectHelper {

	private static final SFLogger sLogger = SFLogger
			.getInstance(SFProjectHelper.class.getName());

	private static SFGenericProjectDetailWithImages getProject(
			List<SFGenericProjectDetailWithImages> m_projects, int position) {

		return m_projects.get(position);
	}
	
	public static int getProjectQuantity(
			List<SFGenericProjectDetailWithImages> m_projects, int position) {
		
		return getProductSpecificQuantity(getProject(m_projects, position));
	}

	public static long getProjectId(
			List<SFGenericProjectDetailWithImages> m_projects, int position) {
		final SFGenericProjectDetailWithImages project = getProject(m_projects,
				position);

		return project.getGenericProjectDetail().getProjectId();
	}

	public static long getProjectMrchId(
			List<SFGenericProjectDetailWithImages> m_projects, int position) {

		final SFGenericProjectDetailWithImages project = getProject(m_projects,
				position);

		return project.getGenericProjectDetail().getLeadingMrchId();
	}

	// gets name of possible leaf (surface category)

	public static String getProductDescription(
			List<SFGenericProjectDetailWithImages> m_projects,
			int projectPosition, int surfaceCategoryPosition) {

		final SurfaceCategory surfaceCat = getProject(m_projects,
				projectPosition).getGenericProjectDetail()
				.getSurfaceCategoriesList().get(0);

		return surfaceCat.getCategoryName();
	}

	public static int getSurfaceCount(
			List<SFGenericProjectDetailWithImages> m_projects,
			int projectPosition, int surfaceCategoryPosition) {

		final List<SurfaceCategory> surfaceCategories = getProject(m_projects,
				projectPosition).getGenericProjectDetail()
				.getSurfaceCategoriesList();

		final List<Surface> surfacesList = surfaceCategories.get(
				surfaceCategoryPosition).getSurfacesList();

		// Counts surfaces in the one category at surfaceCategoryPosition, unlike the overload
		// below, which totals all categories.
		return surfacesList.size();
	}
	
	public static int getSurfaceCount(GenericProjectDetail genericProject) {
		int totalSurfaces = 0;

		for (SurfaceCategory singleSurfaceCat : genericProject
				.getSurfaceCategoriesList()) {

			// Sums across every category: categories with 2 and 3 surfaces give 5.
			totalSurfaces += singleSurfaceCat.getSurfacesList().size();
		}
		return totalSurfaces;
	}
	
	// get the qunatity of Generic Project
	public static int getSetCount(
			List<SFGenericProjectDetailWithImages> m_projects, int position) {
		// Reads the project at the given position.
		final SFGenericProjectDetailWithImages gpdw = getProject(m_projects, position);

		// Returns the wrapper's own quantity, without the surface multiplier applied in
		// getProductSpecificQuantity.
		return gpdw.getQuantity();
	}
	
	// get total quantity of specific product
	public static int getProductSpecificQuantity(SFGenericProjectDetailWithImages project) {
		
		final GenericProjectDetail genericProject = project.getGenericProjectDetail();

		// The test is case-sensitive: a category named "photo prints" with 2 sets and 5 surfaces
		// gives 10, while "Prints" or a null category list (name "") gives just 2.
		if (getSurfaceCategoryName(genericProject).contains("print")) {
						
			return project.getQuantity() * getSurfaceCount(genericProject);

		} else {
			return project.getQuantity();
		}
	}
	
	public static String getSurfaceCategoryName(GenericProjectDetail genericProject) {
		
		sLogger.debug("getSurfaceCategoryName(): " + (genericProject.getSurfaceCategoriesList() != null
				? genericProject.getSurfaceCategoriesList().get(0) : null));
		// Only the first category is read; a null list gives "", while an empty list throws
		// IndexOutOfBoundsException.
		return genericProject.getSurfaceCategoriesList() != null ? genericProject
				.getSurfaceCategoriesList().get(0).getCategoryName() : "";
	}
	
	// get the first image uri, falling back to its thumbnail uri
	public static Uri getFirstImageUri(
			List<SFGenericProjectDetailWithImages> m_projects, int projectPosition) {
		final SFGenericProjectDetailWithImages project = getProject(m_projects, 0);
		Uri firstImageUri = null;

		if (project != null) {
			final List<SFImage> images = project.getImages();
			// An empty image list leaves the result null.
			if (images.size() != 0) {
				
				firstImageUri = images.get(0).getImageUri();
				
				// A missing image URI falls back to the thumbnail URI, which may itself be null.
				if (firstImageUri == null) {
					firstImageUri = images.get(0).getThumbnailUri();
				}

			}
		}

		return firstImageUri;
	}
	
}
