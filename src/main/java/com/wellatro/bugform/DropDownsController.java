/*
 * Binds the bug form's five drop-down TextViews (severity, type, reproducibility, assigned user,
 * project section) to the matching fields of a Bug. The constructor finds the views, gives each a
 * RightIconDrawable background and a click listener. fillUIDataFromBug turns the bug's current ids
 * into labels, using option lists cached in LeanOptionsDao. On a click, a cached list is used if
 * it is fresh or the device is offline; otherwise the list is fetched from the service, saved to
 * the DAO and then shown. Picking an item writes its id back into the bug and its label into the
 * TextView.
 */
package com.wellatro.bugform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.R;
import com.wellatro.dao.Dao;
import com.wellatro.dao.LeanOptionsDao;
import com.wellatro.service.ServiceInterface;
import com.wellatro.service.ServiceManager;
import com.wellatro.service.data.Bug;
import com.wellatro.service.data.Scheme;
import com.wellatro.service.data.SchemeResponse;
import com.wellatro.service.data.Sections;
import com.wellatro.service.data.User;
import com.wellatro.service.data.Users;
import com.wellatro.utils.ConnectionUtils;
import com.wellatro.utils.KeyboardUtil;

class DropDownsController {
	/**
	 * The POS_ constants index dropDownsIds, dropDownHeaders and dropDowns in parallel. The first
	 * three are also the keys passed to optionsDao.getOptions/saveOptions, and onDropDownClicked
	 * relies on them being 0 to 2 through its pos <= POS_REPRODUCIBILITY test.
	 */
	private static final int POS_SEVERITY = 0;
	private static final int POS_TYPE = 1;
	private static final int POS_REPRODUCIBILITY = 2;
	private static final int POS_USERS = 3;
	private static final int POS_SECTIONS = 4;

	/**
	 * The order of these ids must match the POS_ constants and dropDownHeaders, since all three
	 * arrays are read with the same index.
	 */
	private int[] dropDownsIds = {R.id.txt_drop_down_severity,
			R.id.txt_drop_down_type, R.id.txt_drop_down_reproducibility,
			R.id.txt_drop_down_assigned_user, R.id.txt_drop_down_project_section};
	private int[] dropDownHeaders = {R.string.lean_severity, R.string.lean_type, R.string.lean_reproducibility, R.string.lean_assigned_user, R.string.lean_project_section};
	/**
	 * Entries stay null until setupDropDowns runs in the constructor.
	 */
	private TextView[] dropDowns = new TextView[dropDownsIds.length];

	private Bug bug;
	private String projectId;
	private ServiceInterface service;
	private Activity activity;
	private LeanOptionsDao optionsDao;
	/**
	 * Label for a null or unknown assigned user; it is also item 0 of the users picker.
	 */
	private String unassigned;

	DropDownsController(Activity activity, Bug bug, String projectId,
			ServiceInterface service) {
		this.bug = bug;
		this.projectId = projectId;
		this.activity = activity;
		this.service = service;
		optionsDao = Dao.getInstance(activity).options();
		unassigned = activity.getString(R.string.lean_unassigned);
		// This runs findViewById, so the activity's layout must already be set. Otherwise the
		// entries are null and setBackground throws a NullPointerException.
		setupDropDowns();
	}

	/**
	 * Fill the drop down UI components with the data from the current Bug.
	 */
	void fillUIDataFromBug() {
		// Each lookup below gives a blank label (the unassigned label for users) when the id is
		// null, nothing is cached, or no cached entry matches. A field therefore never keeps text
		// from an earlier bug.
		dropDowns[POS_SEVERITY].setText(getOption(bug.getSeverityId(),
				POS_SEVERITY));
		dropDowns[POS_TYPE].setText(getOption(bug.getTypeId(), POS_TYPE));
		dropDowns[POS_REPRODUCIBILITY].setText(getOption(
				bug.getReproducibilityId(), POS_REPRODUCIBILITY));
		dropDowns[POS_USERS].setText(getUser(bug.getAssignedUserId()));
		dropDowns[POS_SECTIONS].setText(getProjectSection(bug
				.getProjectSectionId()));
	}

	/**
	 * Falls back to the unassigned label in all three failure cases. A match is labelled through
	 * getUsername, so it reads the same as in the users picker.
	 */
	private String getUser(Integer userId) {
		if (userId == null)
			return unassigned;

		Users users = optionsDao.getUsers();
		if (users == null || users.getUsers() == null)
			return unassigned;

		for (User user : users.getUsers()) {
			if (user.getId() == userId) {
				return getUsername(user);
			}
		}
		return unassigned;
	}

	/**
	 * Same lookup pattern as getUser, but against the cached sections, falling back to an empty
	 * string.
	 */
	private String getProjectSection(Integer projectSection) {
		if (projectSection == null)
			return "";

		Sections sections = optionsDao.getSections();
		if (sections == null || sections.getScheme() == null)
			return "";

		for (Scheme scheme : sections.getScheme()) {
			if (scheme.getId() == projectSection) {
				return scheme.getName();
			}
		}
		return "";
	}

	/**
	 * pos selects which cached SchemeResponse to search, so it must be POS_SEVERITY, POS_TYPE or
	 * POS_REPRODUCIBILITY.
	 */
	private String getOption(Integer optionId, int pos) {
		if (optionId == null)
			return "";

		SchemeResponse schemeResponse = optionsDao.getOptions(pos);
		if (schemeResponse == null || schemeResponse.getScheme() == null) {
			return "";
		}

		for (Scheme option : schemeResponse.getScheme()) {
			if (option.getId() == optionId)
				return option.getName();
		}
		return "";
	}

	/**
	 * Assigns the appropriate drawable icon.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setupDropDowns() {
		// setBackground exists only from API 16. Older devices use setBackgroundDrawable, and
		// @TargetApi keeps lint from flagging the newer call.
		boolean newerSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
		for (int i = 0; i < dropDownsIds.length; i++) {
			dropDowns[i] = (TextView) activity.findViewById(dropDownsIds[i]);

			// Copied into a final local so the anonymous listener can capture this view's index.
			final int pos = i;
			// Each view gets its own drawable because the drawable keeps bounds and path per size
			// in onBoundsChange. A shared instance would have each view overwrite the others'
			// geometry.
			Drawable drawable = new RightIconDrawable(R.drawable.ic_drop_down,
					activity.getResources());
			if (newerSdk) {
				dropDowns[i].setBackground(drawable);
			} else {
				dropDowns[i].setBackgroundDrawable(drawable);
			}

			dropDowns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses the soft keyboard before any dialog or loader appears.
					KeyboardUtil.hideKeyboard(activity);
					onDropDownClicked(pos);
				}
			});
		}
	}

	private void showOfflineDialog() {
		LeanDialogManager.showOkDialog(activity,
				R.string.lean_offline_access_while_online);
	}

	private void onDropDownClicked(int pos) {
		boolean isDeviceOffline = !ConnectionUtils
				.isConnected(activity);
		// For the three option lists: nothing cached and offline shows the offline dialog.
		// Something cached and either offline or not needing refresh shows the cached list.
		// Otherwise (nothing cached while online, or stale while online) the switch below fetches
		// it. Stale data is still shown when offline.
		if (pos <= POS_REPRODUCIBILITY) {
			SchemeResponse schemeResponse = optionsDao.getOptions(pos);
			if (schemeResponse == null && isDeviceOffline) {
				showOfflineDialog();
				return;
			} else if (schemeResponse != null
					&& (isDeviceOffline || !schemeResponse.needsRefresh())) {
				showOptionPicker(pos, schemeResponse);
				return;
			}
		}

		// Only the users and sections branches use this header; showOptionPicker looks it up again
		// for the option lists.
		String header = activity.getString(dropDownHeaders[pos]);
		switch (pos) {
		case POS_SEVERITY:
			getBugSeverity(pos);
			break;
		case POS_TYPE:
			getBugType(pos);
			break;
		case POS_REPRODUCIBILITY:
			getBugReproducibility(pos);
			break;
		case POS_USERS:
			Users users = optionsDao.getUsers();
			if (users == null && isDeviceOffline) {
				showOfflineDialog();
			} else if (users == null || (!isDeviceOffline && users.needsRefresh())) {
				getUsers(header);
			} else {
				showUsersPicker(users, header);
			}
			break;
		case POS_SECTIONS:
			Sections sections = optionsDao.getSections();
			if (sections == null && isDeviceOffline) {
				showOfflineDialog();
			} else if (sections == null || (!isDeviceOffline && sections.needsRefresh())) {
				getProjectSections(header);
			} else {
				showSectionsPicker(sections, header);
			}
			break;
		}
	}

	/**
	 * which indexes getScheme() directly, which works because showPicker builds its labels in the
	 * same order as that list.
	 */
	private void showOptionPicker(final int pos,
			final SchemeResponse schemeResponse) {
		String header = activity.getString(dropDownHeaders[pos]);
		switch (pos) {
		case POS_SEVERITY:
			showPicker(dropDowns[pos], header, schemeResponse,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bug.setSeverityId(schemeResponse.getScheme().get(which)
									.getId());
						}
					});
			break;
		case POS_TYPE:
			showPicker(dropDowns[pos], header, schemeResponse,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bug.setTypeId(schemeResponse.getScheme().get(which)
									.getId());
						}
					});
			break;
		case POS_REPRODUCIBILITY:
			showPicker(dropDowns[pos], header, schemeResponse,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bug.setReproducibilityId(schemeResponse.getScheme().get(
									which).getId());
						}
					});
			break;
		}
	}

	/**
	 * The full name is used only when both first and last name are non-empty. For example, first
	 * "Ana" with an empty last name falls back to getUsername().
	 */
	private String getUsername(User user) {
		String text;
		if (TextUtils.isEmpty(user.getFirstName())
				|| TextUtils.isEmpty(user.getLastName())) {
			text = user.getUsername();
		} else {
			text = user.getFirstName() + " " + user.getLastName();
		}
		return text;
	}

	private void showUsersPicker(final Users users, String header) {
		// One extra slot holds the unassigned label at index 0, so each user sits one place later
		// than in the list. For example, which = 2 maps to users.get(1).
		String[] items = new String[users.getUsers().size() + 1];
		items[0] = unassigned;
		int i = 1;
		for (User user : users.getUsers()) {
			String text = getUsername(user);
			items[i++] = text;
		}

		showPicker(dropDowns[POS_USERS], header, items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing item 0 clears the assignment by storing null.
						if (which > 0) {
							bug.setAssignedUserId(users.getUsers().get(which - 1)
									.getId());
						} else {
							bug.setAssignedUserId(null);
						}
					}
				});
	}

	private void showSectionsPicker(final Sections sections, String header) {
		// Unlike users, there is no empty entry, so a section cannot be cleared from this picker.
		// An empty list makes showPicker return without a dialog.
		String[] items = new String[sections.getScheme().size()];
		int i = 0;
		for (Scheme section : sections.getScheme()) {
			String text = section.getName();
			items[i++] = text;
		}

		showPicker(dropDowns[POS_SECTIONS], header, items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bug.setProjectSectionId(sections.getScheme().get(which)
								.getId());
					}
				});
	}

	/**
	 * showLoader() is called on the callback before it is passed to the service. On success the
	 * response is cached under pos and then shown, so the next click can use the cache.
	 */
	private void getBugSeverity(final int pos) {
		service.getBugSeverity(projectId,
				new ServiceManager.ShowLoaderCallback<SchemeResponse>(activity) {
					@Override
					protected void onSuccess(SchemeResponse schemeResponse) {
						optionsDao.saveOptions(pos, schemeResponse);
						showOptionPicker(pos, schemeResponse);
					}
				}.showLoader());
	}

	private void getBugType(final int pos) {
		service.getBugType(projectId,
				new ServiceManager.ShowLoaderCallback<SchemeResponse>(activity) {
					@Override
					protected void onSuccess(SchemeResponse schemeResponse) {
						optionsDao.saveOptions(pos, schemeResponse);
						showOptionPicker(pos, schemeResponse);
					}
				}.showLoader());
	}

	private void getBugReproducibility(final int pos) {
		service.getBugReproducibility(projectId,
				new ServiceManager.ShowLoaderCallback<SchemeResponse>(activity) {
					@Override
					protected void onSuccess(SchemeResponse schemeResponse) {
						optionsDao.saveOptions(pos, schemeResponse);
						showOptionPicker(pos, schemeResponse);
					}
				}.showLoader());
	}

	private void getUsers(final String header) {
		service.getUsers(projectId,
				new ServiceManager.ShowLoaderCallback<Users>(activity) {
					@Override
					protected void onSuccess(Users users) {
						// A null response or list saves nothing and shows no dialog, so the
						// existing cache stays as it was.
						if (users == null || users.getUsers() == null)
							return;

						optionsDao.saveUsers(users);
						showUsersPicker(users, header);
					}
				}.showLoader());
	}

	private void getProjectSections(final String header) {
		service.getProjectSections(projectId,
				new ServiceManager.ShowLoaderCallback<Sections>(activity) {
					@Override
					protected void onSuccess(Sections sections) {
						// Same guard as for users: the cache and the dialog are only touched when
						// a section list arrived.
						if (sections == null || sections.getScheme() == null)
							return;

						optionsDao.saveSections(sections);
						showSectionsPicker(sections, header);
					}
				}.showLoader());
	}

	private void showPicker(final TextView textView, String header,
			final SchemeResponse schemeResponse,
			final DialogInterface.OnClickListener dialogListener) {
		// Nothing to pick from, so no dialog opens.
		if (schemeResponse == null || schemeResponse.getScheme() == null) {
			return;
		}

		final String[] options = new String[schemeResponse.getScheme().size()];
		int count = 0;
		for (Scheme scheme : schemeResponse.getScheme()) {
			// Display label: underscores become spaces, the name is split on single spaces, and
			// each piece goes through capitalizeFirstLetter. The pieces are then joined with
			// single spaces. For example, "very_high" splits into "very" and "high", which are
			// formatted and joined as two words.
			String[] splittedValue = scheme.getName().replace('_', ' ')
					.split(" ");
			// The raw name length is only a capacity hint; the formatted label has the same number
			// of characters.
			StringBuilder buffer = new StringBuilder(scheme.getName().length());
			int totalItems = splittedValue.length;
			for (int i = 0; i < totalItems; i++) {
				buffer.append(com.wellatro.utils.Utils.capitalizeFirstLetter(splittedValue[i]));
				if (i < totalItems - 1)
					buffer.append(' ');
			}

			options[count] = buffer.toString();
			count++;
		}

		// The two-argument constructor with a theme constant needs API 11.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(header);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The view shows the tapped label before the caller's listener stores the matching
				// id in the bug.
				textView.setText(options[which]);
				if (dialogListener != null) {
					dialogListener.onClick(dialog, which);
				}
			}
		});
		builder.show();
	}

	private void showPicker(final TextView textView, String header,
			final String[] options,
			final DialogInterface.OnClickListener dialogListener) {
		// An empty array opens no dialog. The users picker never reaches this, because it always
		// contains the unassigned entry.
		if (options.length == 0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(header);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				textView.setText(options[which]);
				if (dialogListener != null) {
					dialogListener.onClick(dialog, which);
				}
			}
		});
		builder.show();
	}
}
