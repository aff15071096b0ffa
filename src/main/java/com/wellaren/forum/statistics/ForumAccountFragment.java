/*
 * Shows a forum module's account screen as two cards and keeps them in step with the sign-in
 * state. onCreate stores the application context, and onActivityCreated reads the module ID and
 * its ForumModule, hides both card views and starts LoadTask. The task's background half calls
 * SyncAccount to load the forum configuration and, when no user is cached, sign in with stored
 * credentials and load user info. On completion it builds AccountCard and ForumSectionCard from
 * forumData, shows them, fades out the progress bar and invalidates the menu so search visibility
 * is recomputed. Item taps open activities with the module ID as an extra, and sign-out clears
 * stored credentials and runs SignOutTask.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.holol360.computer.world.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to the action-bar SearchView: submitting a query opens the search activity, and
 * other events keep the view's default behavior.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener{
	
	/**
	 * Application-wide state (config, forum manager, credential store), set in onCreate and read
	 * by every task, card and listener below.
	 */
	protected ApplicationContext appContext;
    /**
     * Module whose account is shown; read from the arguments in onActivityCreated and passed as
     * ARG_MODULE_ID to every activity launched from here.
     */
    protected long moduleId;
	/**
	 * The module's data from the forum manager; its user, forumConfig and flags decide what the
	 * cards and the menu show.
	 */
	private ForumModule forumData;
	/**
	 * Card views from the activity's layout, filled on the first load and replaced on later ones.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Most recent load; the refresh item checks its state so that path never starts a second load
	 * while one runs.
	 */
	private LoadTask loadTask;
	/**
	 * Kept from onCreateOptionsMenu so onQueryTextSubmit can collapse it.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;

	@Override
	public final void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true); 
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
		View v;
		
		// Only the exact value DARK picks the dark layout; any other value falls back to the light
		// one.
		if(appContext.config.theme.PrimaryBgColor.equals("DARK")){
			v = inflater.inflate(R.layout.forum_account_dark, null);
		}else{
			v = inflater.inflate(R.layout.forum_account_light, null);
		}
		
		return v;
	}
	
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Bundle.getLong returns 0 when the key is absent, so a missing argument looks up module 0
		// instead of failing here.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		
		forumData = appContext.forumManager.getModule(moduleId);
				
		// Looked up through the activity because the fragment's view is attached by now; both
		// cards stay hidden until LoadTask has content for them.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		
		//Sync all data on first time
		loadTask = new LoadTask();
		// Sync on first show so the cards reflect a loaded configuration and user.
		loadTask.execute(new Void[0]);		
	}
	
	//save menu for later use
	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater){
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.forum_browse_option_menu, menu);
		
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);		
			
			//setup search
			searchItem = menu.findItem(R.id.menu_search);
			
			// && binds tighter than ||, so search is hidden when guest search is off and nobody is
			// signed in, or whenever the host is not MainActivity.
			if (!forumData.isGuestSearchEnabled() && !forumData.isSignedIn() || !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						// Searchable info comes from the host activity's component, so the
						// SearchView uses that activity's searchable configuration when the system
						// service is available.
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					// A failure while configuring the SearchView is logged; the item stays visible
					// and its icon is still set below.
					ErrorLogger.log(ex);
				}

				// Icons follow the action bar background: when the contrast color computed for it
				// is white, white icons are used, otherwise black. This runs only when search is
				// visible.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			// Any failure, including an unparsable action bar color, is logged and leaves the menu
			// as inflated.
			ErrorLogger.log(ex);
		}
	}

	//is called when any option menu item is selected
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item){
		//handle item selection
	    switch(item.getItemId()){
            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one has finished, so
                // repeated taps don't run overlapping syncs.
                if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
                    loadTask = new LoadTask();
                    loadTask.execute(new Void[0]);
                }
                break;  
	    }
	    
	    // The base class result is returned for every item, refresh included.
	    return super.onOptionsItemSelected(item);
	}

	@Override	
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 111 reloads whatever the resultCode, and without the running-task check the
		// refresh item uses.
		if (requestCode == 111) {
			loadTask = new LoadTask();
			loadTask.execute(new Void[0]);
		}
	}
    
	@Override
	public final boolean onQueryTextSubmit(final String query) {
        // Query and module travel as extras; the search itself happens in ForumSearchActivity.
        Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
        searchIntent.putExtra("ARG_MODULE_ID", moduleId);
        searchIntent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(searchIntent);

        // Collapsing returns the search field to its icon once the query has been handed off.
        searchItem.collapseActionView();
        
		// True tells SearchView the submission is handled, so it doesn't also fire its own search
		// intent.
		return true;
	}

	@Override
	public final boolean onQueryTextChange(final String newText) {
		// Nothing happens per keystroke; false leaves the SearchView's default handling.
		return false;
	}

	@Override
	public final boolean onClose() {
		// False lets the SearchView clear and iconify itself as usual.
		return false;
	}

	/**
	 * Signs out of the module off the UI thread; started from the sign-out confirmation after
	 * local credentials have been cleared.
	 */
	private final class SignOutTask extends BackgroundTask {
	    private boolean result;
	    
		@Override
		protected final void onCancelled() {

		}

		/**
		 * After signOut, the manager's session and user are cleared so later syncs start without
		 * the previous session objects.
		 */
		@Override
		protected final Object doInBackground() {
			// sign out
			result = appContext.forumManager.signOut(moduleId);
			
			// clear the cached session data
			appContext.forumManager.session = null;
			appContext.forumManager.user = null;

			return null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			try {
				// Only checks that the fragment is still attached; no UI is updated after
				// sign-out.
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPreExecute() {

		}
	}
	
	/**
	 * Syncs account data in the background, then rebuilds both cards on completion. Started from
	 * onActivityCreated, the refresh item and onActivityResult.
	 */
	private final class LoadTask extends BackgroundTask {

		/**
		 * The SyncAccount result is not checked: the cards are built even after a failed sync,
		 * from whatever state forumData holds.
		 */
		@Override
	    protected final void onPostExecute(final Object result) {
	    	// The fragment may have been detached while syncing; without this check getActivity()
	    	// and getString() would fail.
	    	if(isAdded()){
		    	// New card objects are built each time so their items reflect the current sign-in
		    	// state.
		    	AccountCard accountCardData = new AccountCard(appContext);
		    	accountCardData.init();
		        
		    	// The first load attaches a card; later loads swap the new one in with
		    	// replaceCard.
		    	if (accountCard.getCard() == null) {
		    		accountCard.setCard(accountCardData);
		        }else{
		        	accountCard.replaceCard(accountCardData);
		        }
		        accountCard.setVisibility(View.VISIBLE);
		        
		    	ForumSectionCard forumCardData = new ForumSectionCard(appContext);
		    	forumCardData.init();
		    	
		        if (forumCard.getCard() == null) {
		        	forumCard.setCard(forumCardData);
		        }else{
		        	forumCard.replaceCard(forumCardData);
		        }
		        forumCard.setVisibility(View.VISIBLE);
		        // Rebuilds the menu so the search item's visibility follows any sign-in this load
		        // performed.
		        getActivity().supportInvalidateOptionsMenu();
		        
	    		try{
	    			if(getView() != null){
	    			ProgressBar loadingProgressBar = (ProgressBar) getView().findViewById(R.id.progress);
		    		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
		    		// The animation itself doesn't change visibility; the listener hides the bar
		    		// when it ends.
		    		animation.setAnimationListener(new FadeOutListener(loadingProgressBar));
		    		loadingProgressBar.startAnimation(animation);
	    			}
	    		}catch(Exception ex){
	    			ErrorLogger.log(ex);
	    		}
	    	}
	    }                

	    @Override
	    protected final Object doInBackground() {
	    	return SyncAccount();
	    }

	    @Override
	    protected final void onCancelled() {
	    	
	    }	    

		@Override
	    protected final void onPreExecute() {
	        try{
	        	// getView() can be null here; the resulting exception is logged and the bar simply
	        	// isn't shown.
	        	ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
	        	progressBar.setVisibility(View.VISIBLE);
	        }catch(Exception ex){
				ErrorLogger.log(ex);
	        }
	    }
	}
	
	/**
	 * Runs on the background thread. Loads the forum configuration only when missing, and when no
	 * user is cached signs in with stored credentials unless the session is still valid, then
	 * loads user info. Returns true when no step throws; any exception is logged and gives false,
	 * keeping the effects of earlier steps. Example: config cached, user null, session invalid
	 * leads to signIn then loadUserInfo; config and user both cached returns true without calling
	 * the manager.
	 */
	private Boolean SyncAccount() {	
		try {

			// load forum configuration
			if (forumData.forumConfig == null) {
				// Fetched once, so a refresh doesn't reload an existing configuration.
				appContext.forumManager.loadForumConfig(this.moduleId);
			}
				
			if(forumData.user == null){

				// sign in again unless the current session is still valid
				if (!appContext.forumManager.isSessionValid()) {
					// login with username and password
					String username = appContext.credentialStore.getUsername(forumData);
					// Credentials come from the store per module; after sign-out both have been
					// set to null.
					String password = appContext.credentialStore.getPassword(forumData);
					appContext.forumManager.signIn(username, password);
				}
				
				// get user info
				appContext.forumManager.loadUserInfo(this.moduleId);
			}

			return true;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}
        
	/**
	 * Card listing the account actions allowed by the current sign-in state and forum flags, under
	 * a header with the user name and avatar.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject>	items;
		
	    public AccountCard(final Context context) {
	        super(context);
	    }
	    
	    @Override
		protected final CardHeader initCardHeader() {
	    	AccountHeaderCard header = new AccountHeaderCard(mContext);
	    	// The user name is used only when signed in and non-empty; otherwise the generic title
	    	// shows and avatarUrl stays null, so the header falls back to the theme's default
	    	// avatar.
	    	if(forumData.isSignedIn() && !TextUtils.isEmpty(forumData.user.userName)){
	    		header.mTitle = forumData.user.userName;
	    		header.avatarUrl = forumData.user.avatarUrl;
	    	}else{
	    		header.mTitle = getString(R.string.account);
	    	}
	    	return header;
		}

		@Override
		protected final void initCard() {
			// Drawn without a shadow, as is the forum card.
			setShadow(false);
		}

		/**
		 * One row: tag picks the action on tap, label and iconRes fill the row, and value is shown
		 * beside the label but never set by this card.
		 */
		public final class AccountItem extends DefaultListObject {
			public String label;
			public String value;	
			public int iconRes;
			public String tag;

			public AccountItem(final Card card) {
				super(card);

				// Each item registers its own listener, which dispatches on the tapped item's tag,
				// so tag must be set before any tap.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(final ListObject card) {
						AccountItem accountItem = (AccountItem)card;
						
						if (accountItem.tag.equals("MESSAGE")) {
							Intent messageIntent = new Intent(appContext, ForumMessageActivity.class);
							messageIntent.putExtra("ARG_MODULE_ID", moduleId);													
							appContext.startActivity(messageIntent);
						}else if (accountItem.tag.equals("CONVERSATION")) {
							Intent conversationIntent = new Intent(appContext, ForumConversationActivity.class);
							conversationIntent.putExtra("ARG_MODULE_ID", moduleId);													
							appContext.startActivity(conversationIntent);
						}
						else if (accountItem.tag.equals("SETTINGS")) {
							Intent settingsIntent = new Intent(appContext, ForumSettingsActivity.class);
							settingsIntent.putExtra("ARG_MODULE_ID", moduleId);													
							appContext.startActivity(settingsIntent);
						}
						else if (accountItem.tag.equals("PEOPLE")) {
							Intent peopleIntent = new Intent(appContext, ForumPeopleActivity.class);
							peopleIntent.putExtra("ARG_MODULE_ID", moduleId);													
							appContext.startActivity(peopleIntent);
						}
						else if (accountItem.tag.equals("PROFILE")) {
							// Profile opens only while signed in, passing the user's name and ID
							// so the profile activity shows this account.
							if(forumData.isSignedIn()){
								Intent profileIntent = new Intent(appContext, ForumProfileActivity.class);
								profileIntent.putExtra("ARG_MODULE_ID", moduleId);													
								profileIntent.putExtra("ARG_USER_NAME", forumData.user.userName);													
								profileIntent.putExtra("ARG_USER_ID", forumData.user.userId);													
								appContext.startActivity(profileIntent);								
							}
						}		
						else if (accountItem.tag.equals("SIGNIN")) {
							Intent signInIntent = new Intent(appContext, ForumSignInActivity.class);
							signInIntent.putExtra("ARG_MODULE_ID", moduleId);													
							// Started on the host activity, so the result comes back there with
							// request code 3.
							getActivity().startActivityForResult(signInIntent, 3);
						}						
						else if (accountItem.tag.equals("SIGNUP")) {
							Intent signUpIntent = new Intent(appContext, ForumSignUpActivity.class);
							signUpIntent.putExtra("ARG_MODULE_ID", moduleId);													
							// Same as sign-in, with request code 7.
							getActivity().startActivityForResult(signUpIntent, 7);
						}						
						else if (accountItem.tag.equals("SIGNOUT")) {																																																		
							// Sign-out needs confirmation; the null listener on "no" just
							// dismisses the dialog.
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(DialogInterface dialog, int which) {																																																				
									// Local user and stored credentials are cleared before the
									// background sign-out starts, and the host reloads right away
									// without waiting for it; the cast requires the host to be
									// MainActivity.
									forumData.user = null;
									appContext.credentialStore.setUsername(forumData, null);
									appContext.credentialStore.setPassword(forumData, null);
									SignOutTask signOutTask = new SignOutTask();
									signOutTask.execute(new Void[0]);	
									((MainActivity) getActivity()).reload();									
								}

							}).setNegativeButton(getString(R.string.no), null).show();
						}

					}
				});  
			}
		}
		
		@Override
		protected final List<ListObject> initChildren() {
			// Items are added in a fixed order. Signed out gives Sign in, then Sign up if the
			// config enables it; signed in gives Messages and Conversations (each if enabled),
			// Profile, Sign out. Example: signed in with messages on and conversations off yields
			// Messages, Profile, Sign out.
			items = new ArrayList<ListObject>();
			
			if (!forumData.isSignedIn()) {
				AccountItem signin = new AccountItem(this);
				signin.label = getString(R.string.sign_in);
				signin.tag = "SIGNIN";
				signin.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signin);				
			}	 
			
			// Sign-up shows only when signed out and the loaded config's signUpEnabled is exactly
			// "1"; a missing config or flag hides it.
			if (!forumData.isSignedIn() && (forumData.forumConfig != null && forumData.forumConfig.signUpEnabled != null && forumData.forumConfig.signUpEnabled.equals("1"))) {
				AccountItem signup = new AccountItem(this);
				signup.label = getString(R.string.sign_up);
				signup.tag = "SIGNUP";
				signup.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signup);				
			}		
			
			if(forumData.isSignedIn() && forumData.isMessageEnabled()){
				AccountItem message = new AccountItem(this);
				message.label = getString(R.string.messages);
				message.tag = "MESSAGE";
				message.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(message);				
			}	
			
			if(forumData.isSignedIn() && forumData.isConversationEnabled()){
				AccountItem conversation = new AccountItem(this);
				conversation.label = getString(R.string.conversations);
				conversation.tag = "CONVERSATION";
				conversation.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversation);				
			}						

			if(forumData.isSignedIn()){
				AccountItem profile = new AccountItem(this);
				profile.label = getString(R.string.profile);
				profile.tag = "PROFILE";
				profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profile);				
			}	 
			
			if(forumData.isSignedIn()){
				AccountItem signout = new AccountItem(this);
				signout.label = getString(R.string.sign_out);
				signout.tag = "SIGNOUT";
				signout.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signout);				
			}						

			return items;
		}
		
		@Override
		public final View setupChildView(final ListObject card, final View convertView) {		 
			// The row layout from getChildLayoutId must contain row_label, row_value and icon.
			TextView itemLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView itemValue = (TextView) convertView.findViewById(R.id.row_value);	        
			ImageView itemIcon = (ImageView) convertView.findViewById(R.id.icon);
			
			AccountItem item = (AccountItem)card;
			
			itemLabel.setText(item.label);
			// TextView shows null as empty text, so the unset value leaves that field blank.
			itemValue.setText(item.value);
			itemIcon.setImageResource(item.iconRes);
			// Fixed tint with alpha 200 of 255, applied over every row icon whatever the theme.
			itemIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			// The dark default is overwritten in both branches; only a PrimaryBgColor of exactly
			// DARK ends with it.
			int layout = R.layout.forum_account_cardwithlist_item_dark;
			
			if(appContext.config.theme.PrimaryBgColor.equals("DARK")){
				layout = R.layout.forum_account_cardwithlist_item_dark;
			}else{
				layout = R.layout.forum_account_cardwithlist_item_light;
			}
			
			return layout;
		}
		
		/**
		 * Header showing an avatar and the card title, with the title colored by theme.
		 */
		public final class AccountHeaderCard extends CardHeader {
			public String avatarUrl;
			
			public AccountHeaderCard(Context context) {
		        super(context, R.layout.forum_account_cardwithlist_header_main);
		    }

		    @Override
		    public final void setupInnerViewElements(View view){
		    	
		    	//Set avatar, falling back to the default one for the theme
		    	if (view != null) {
		    		SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
		    		if(icon != null){
		          	  	try {
		          	  		// A null or empty URL loads the theme's bundled default avatar;
		          	  		// otherwise the URL is parsed and loaded by Fresco. Passing the old
		          	  		// controller lets Fresco reuse it when the header is redrawn, and
		          	  		// autoplay is off so animated images don't play.
		          	  		if(TextUtils.isEmpty(avatarUrl)){
		          	  			if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
		          	  				icon.setController(Fresco.newDraweeControllerBuilder()
		          	  						.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
		          	  						.setAutoPlayAnimations(false)
		          	  						.setOldController(icon.getController())
		          	  						.build());
		          	  			} else {
		          	  				icon.setController(Fresco.newDraweeControllerBuilder()
		          	  						.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
		          	  						.setAutoPlayAnimations(false)
		          	  						.setOldController(icon.getController())
		          	  						.build());
		          	  			}
		          	  		}else{
		          	  			icon.setController(Fresco.newDraweeControllerBuilder()
		          	  					.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
		          	  					.setAutoPlayAnimations(false)
		          	  					.setOldController(icon.getController())
		          	  					.build());
		          	  		}
		          	  	} catch (Exception ex) { 
							// A failed image setup is logged and the title is still set below.
							ErrorLogger.log(ex);
		          	  	}
		    		}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						// Title color uses the same DARK test as the layouts.
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

		    	}
		    }
		    
		}		
	}	
	
	
	/**
	 * Card with forum-wide links: People when the member list is available, and Statistics always,
	 * so it never has zero items.
	 */
	public final class ForumSectionCard extends CardWithList {
		
		private List<ListObject>	items;
		
	    public ForumSectionCard(final Context context) {
	        super(context);
	    }
	    
	    @Override
		protected final CardHeader initCardHeader() {
	    	ForumHeaderCard header = new ForumHeaderCard(mContext);
			// Only the title is set, so the header's avatarUrl stays null and its icon is hidden.
			header.mTitle = getString(R.string.forum);
	    	return header;
		}

		public final class ForumLinkItem extends DefaultListObject {
			public String label;
			public String value;	
			public int iconRes;		
			public String tag;
			
			public ForumLinkItem(final Card card) {
				super(card);

			// Dispatches on the tapped item's tag; STATISTICS and PEOPLE each open their activity
			// with the module ID.
			setOnItemClickListener(new OnItemClickListener() {
				@Override
				public final void onItemClick(final ListObject card ) {
					ForumLinkItem linkItem = (ForumLinkItem)card;
					
					if (linkItem.tag.equals("STATISTICS")) {
						Intent statsIntent = new Intent(appContext, ForumStatisticsActivity.class);
						statsIntent.putExtra("ARG_MODULE_ID", moduleId);													
						appContext.startActivity(statsIntent);
					}else if (linkItem.tag.equals("PEOPLE")) {
						Intent peopleIntent = new Intent(appContext, ForumPeopleActivity.class);
						peopleIntent.putExtra("ARG_MODULE_ID", moduleId);													
						appContext.startActivity(peopleIntent);
					}
				}
			});  
			}
		}
		
		@Override
		protected final void initCard() {
			setShadow(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();

			//add actual list item
			boolean isPeopleVisible = (forumData.forumConfig != null && !forumData.isMemberListHidden() && ((forumData.forumConfig.memberListEnabled != null && forumData.forumConfig.memberListEnabled.equals("1")) || forumData.isSignedIn()));
			if (isPeopleVisible) {
				//add people card
				ForumLinkItem forumLinkItem = new ForumLinkItem(this); 
				forumLinkItem.label = getString(R.string.people);
				forumLinkItem.tag = "PEOPLE";
				forumLinkItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(forumLinkItem);				
			}		
			
			// Statistics is added unconditionally, after People.
			ForumLinkItem forumLinkItem2 = new ForumLinkItem(this); 
			forumLinkItem2.label = getString(R.string.statistics);
			forumLinkItem2.tag = "STATISTICS";
			forumLinkItem2.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(forumLinkItem2);				
											
			return items;
		}
		
		@Override
		public final View setupChildView(final ListObject card, final View convertView) {		 
			TextView itemLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView itemValue = (TextView) convertView.findViewById(R.id.row_value);	        
			ImageView itemIcon = (ImageView) convertView.findViewById(R.id.icon);
			
			// Binding matches AccountCard's rows, including the blank value and fixed icon tint.
			ForumLinkItem item = (ForumLinkItem)card;
			itemLabel.setText(item.label);
			itemValue.setText(item.value);
			itemIcon.setImageResource(item.iconRes);
			itemIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			// Same theme rule as AccountCard: only DARK selects the dark row layout.
			int layout = R.layout.forum_account_cardwithlist_item_dark;
			
			if(appContext.config.theme.PrimaryBgColor.equals("DARK")){
				layout = R.layout.forum_account_cardwithlist_item_dark;
			}else{
				layout = R.layout.forum_account_cardwithlist_item_light;
			}
			
			return layout;
		}
		
		public final class ForumHeaderCard extends CardHeader {
			public String avatarUrl;
			
			public ForumHeaderCard(Context context) {
		        super(context, R.layout.forum_account_cardwithlist_header_main);
		    }

		    @Override
		    public final void setupInnerViewElements(View view){
		    	
		    	//Set logo
		    	if (view != null) {
		    		SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
		    		if(icon != null){
		          	  	// With no URL the icon is hidden rather than replaced by a default image.
		          	  	if(TextUtils.isEmpty(avatarUrl)){
		          	  		icon.setVisibility(View.GONE);
		          	  	}else{
		          	  		try {
		          	  			icon.setController(Fresco.newDraweeControllerBuilder()
		          	  					.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
		          	  					.setAutoPlayAnimations(false)
		          	  					.setOldController(icon.getController())
		          	  					.build());
		          	  	 	} catch (Exception ex) { 
								ErrorLogger.log(ex);
	          	  	 		}  		
		          	  	}	    		
		    		}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						// Title color uses the same DARK test as the account header.
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

		    	}
		    }
		    
		}		
	}

	/**
	 * Hides the progress bar once its fade-out animation ends; LoadTask attaches one per completed
	 * load.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// A view animation doesn't change the visibility property; setting GONE here removes
			// the bar from the layout after the fade.
			progressBar.setVisibility(View.GONE);
		}
	}
}
