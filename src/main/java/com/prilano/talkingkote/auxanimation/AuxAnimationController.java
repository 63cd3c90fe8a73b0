/*
 * Drives the bottom bar of auxiliary animation buttons. show() reads parallel resource arrays into
 * a 1-based map of animations and restyles unlocked joke buttons. onClick sends each tap to a
 * sequence, sound, joke or single animation, or to the purchase dialog when the entry is locked.
 * Only one animation is held in current at a time: starting another stops it first, and a tap on a
 * running sound or joke stops it instead. Three shuffled joke orders (free, full, 18+) and their
 * read positions are restored from preferences at construction, advanced by playJoke and written
 * back by saveState.
 */
package com.prilano.talkingkote.auxanimation;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.TalkingKoteActivity;
import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.feedback.FeedbackStorage;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.statistics.StatisticsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Controller for the bottom bar of auxiliary animations
 */
public class AuxAnimationController implements View.OnClickListener {

    private static final String logTag = AuxAnimationController.class.getSimpleName();

    private Activity activity;
    private ViewGroup auxContainer;
    /**
     * Animations keyed by resource index + 1, the number onClick looks up; null until show() runs.
     */
    private SparseArray<com.prilano.talkingkote.animation.Animation> auxAnimations;
    private PlaybackHandler animationEngine;
    private AppPreferences preferences;
    /**
     * Answers whether a sequence was unlocked through feedback, checked alongside free and bought
     * status.
     */
    private FeedbackStorage unlockChecker;

    //auxiliary animation state
    private List<String> delayedCodes;
    /**
     * soundCodes and soundNames are parallel lists: the sound for soundCodes[k] is soundNames[k].
     */
    private List<String> soundCodes;
    private List<String> soundNames;
    /**
     * The only animation the controller is driving; null when none has started or after it was
     * stopped and cleared.
     */
    private Animation current;

    //jokes
    private LinkedList<Integer> freeOrder;
    /**
     * Shuffled joke indexes per pack; each order is read in turn by its matching position below.
     */
    private LinkedList<Integer> fullOrder;
    private LinkedList<Integer> saltOrder;
    /**
     * Index of the next joke to play in each order; it stays below the list size because playJoke
     * reshuffles when a position reaches the end.
     */
    private int freePosition;
    private int fullPosition;
    private int saltPosition;
    private StatisticsManager statistics;

    public AuxAnimationController(Activity activity, PlaybackHandler animationEngine,
                                  AppPreferences preferences, StatisticsManager statistics) {
        this.activity = activity;
        //jokes
        freeOrder = new LinkedList<Integer>();
        fullOrder = new LinkedList<Integer>();
        saltOrder = new LinkedList<Integer>();
        auxContainer = (ViewGroup) activity.findViewById(R.id.bottom_aux_buttons_container);
        this.animationEngine = animationEngine;
        // Checked here because the constructor uses preferences right away to restore the joke
        // orders.
        if (preferences == null) {
            throw new IllegalArgumentException("preferences CAN'T BE NULL");
        }
        this.preferences = preferences;
        this.statistics = statistics;
        this.unlockChecker = new FeedbackStorage(activity.getApplicationContext());

        //restore sequences if possible.
        if (!restoreSequence(2)) { // full
            reshuffle(2); //if not - reshuffle them
        }
        logSequence(fullOrder, fullPosition);

        if (!restoreSequence(1)) { // free
            reshuffle(1);
        }
        logSequence(freeOrder, freePosition);

        if (!restoreSequence(3)) { // 18+
            reshuffle(3);
        }
        logSequence(saltOrder, saltPosition);

    }

    /**
     * Joins the indexes with colons, the same format saveState stores; it expects a non-empty list
     * because the trailing separator is always removed.
     */
    private static void logSequence(List<Integer> seq, int index) {
        StringBuilder sequence = new StringBuilder();
        for (Integer ch : seq) {
            sequence.append(ch).append(":");
        }
        sequence.deleteCharAt(sequence.length() - 1);

        String message = "sequence : " + sequence.toString() + "[" + index + "]";
    }

    /**
     * Reshuffles the joke sequence
     *
     * @param what 1 free, 2 full or 3 18+
     */
    private void reshuffle(int what) {
        String[] freePhrases = activity.getResources().getStringArray(R.array.joke_phrases_free);
        String[] pack1Phrases = activity.getResources().getStringArray(R.array.joke_phrases_pack1);
        String[] pack2Phrases = activity.getResources().getStringArray(R.array.joke_phrases_pack2);

        // last holds the final index of the previous round, so the new round cannot open with the
        // joke just heard. For example, after the order [2, 0, 1] the shuffle is repeated until
        // the first element is not 1.
        int last = -1; //don't allow same joke to be first
        switch (what) {
            case 2: // full
                if (fullOrder.size() > 0) {
                    last = fullOrder.getLast();
                }
                fullPosition = 0;
                fullOrder.clear();
                // The full pack numbers the free phrases first and the pack1 phrases after them.
                // With 5 free and 3 pack1 phrases, indexes 0-4 are free and 5-7 are pack1, the
                // layout JokeSoundAnimation decodes.
                for (int i = 0; i < freePhrases.length + pack1Phrases.length; i++) {
                    fullOrder.add(i);
                }
                do {
                    Collections.shuffle(fullOrder, new Random(new Date().getTime()));
                } while (last == fullOrder.get(0));
                break;
            case 1: // free
                if (freeOrder.size() > 0) {
                    last = freeOrder.getLast();
                }
                freePosition = 0;
                freeOrder.clear();
                for (int i = 0; i < freePhrases.length; i++) {
                    freeOrder.add(i);
                }
                do {
                    Collections.shuffle(freeOrder, new Random(new Date().getTime()));
                } while (last == freeOrder.get(0));
                break;
            case 3: // 18+
                if (saltOrder.size() > 0) {
                    last = saltOrder.getLast();
                }
                saltPosition = 0;
                saltOrder.clear();
                for (int i = 0; i < pack2Phrases.length; i++) {
                    saltOrder.add(i);
                }
                do {
                    Collections.shuffle(saltOrder, new Random(new Date().getTime()));
                } while (last == saltOrder.get(0));
                break;
        }
    }

    /**
     * Sets this as the click listener on the four buttons and builds the animation map from
     * resource arrays read in parallel by index, so every array must be at least as long as the
     * code array.
     */
    public final void show() {
        auxContainer.setVisibility(View.VISIBLE);
        auxContainer.findViewById(R.id.btn_paid_animation_1).setOnClickListener(this);
        auxContainer.findViewById(R.id.btn_paid_animation_2).setOnClickListener(this);
        auxContainer.findViewById(R.id.btn_paid_animation_3).setOnClickListener(this);
        auxContainer.findViewById(R.id.btn_paid_animation_4).setOnClickListener(this);

        auxAnimations = new SparseArray<com.prilano.talkingkote.animation.Animation>();
        String[] no_charge_statuses = activity.getResources().getStringArray(R.array.aux_animation_available_at_no_charge_statuses);
        String[] social_unlocks = activity.getResources().getStringArray(R.array.aux_animation_unlockable_via_social_network_feedback);
        String[] google_play_unlocks = activity.getResources().getStringArray(R.array.aux_animation_unlockable_via_google_play_feedback);
        String[] jokes = activity.getResources().getStringArray(R.array.aux_animation_sequences_for_joke);
        String[] allCodes = activity.getResources().getStringArray(R.array.aux_animation_type_sequences);
        for (int i = 0; i < allCodes.length; i++) {
            // Boolean.valueOf yields true only for the text "true", ignoring case; any other value
            // counts as false.
            boolean unlockableViaGooglePlay = Boolean.valueOf(google_play_unlocks[i]);
            boolean unlockableViaSocial = Boolean.valueOf(social_unlocks[i]);
            String code = allCodes[i];
            boolean isfree = Boolean.valueOf(no_charge_statuses[i]);
            boolean isJoke = Boolean.valueOf(jokes[i]);
            com.prilano.talkingkote.animation.Animation auxAnimation = new com.prilano.talkingkote.animation.Animation(code, isfree, unlockableViaSocial, unlockableViaGooglePlay);
            //apply changes to buttons
            if (isJoke) {
                // An unlocked joke entry restyles the container child at position i, which relies
                // on the children being in the same order as the resource arrays.
                if (auxAnimation.isFree() || preferences.isProductBought(auxAnimation.getSequence())
                        || unlockChecker.hasStatus(auxAnimation.getSequence())) {
                    View child = auxContainer.getChildAt(i);
                    switch (i) {
                        case 3: //joke
                            child.findViewById(R.id.tb_item_image).setVisibility(View.GONE);
                            break;
                        case 2:
                            child.findViewById(R.id.tb_button).setBackgroundDrawable(
                                    activity.getResources().getDrawable(R.drawable.talking_aux_animation_icon3_unlock)
                            );
                            break;
                    }
                }
            }
            // Stored under i + 1, the number onClick reads from a view's tag.
            auxAnimations.append(i + 1, auxAnimation);
        }
        // These lists are set here rather than in the constructor, so show() must run before any
        // click.
        delayedCodes = Arrays.asList(activity.getResources().getStringArray(R.array.aux_animation_sequences_with_delay));
        soundCodes = Arrays.asList(activity.getResources().getStringArray(R.array.aux_animation_sequences_with_sounds));
        soundNames = Arrays.asList(activity.getResources().getStringArray(R.array.aux_animation_sequences_with_sounds_sound_names));
    }

    /**
     * Resolves the tapped view's numeric tag to an animation and plays it when it is free, bought
     * or unlocked by feedback. When it is locked, button 3 plays a free-pack joke while the jokes
     * counter is below its max; any other case opens dialog 2 with the number. A tag that is not
     * numeric makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public void onClick(View v) {
        // The cast requires the activity to be a TalkingKoteActivity, and refreshPlayback runs on
        // every tap, even one that is ignored below.
        TalkingKoteActivity talkingKoteActivity = (TalkingKoteActivity) activity;
        talkingKoteActivity.refreshPlayback();

        String tag = (String) v.getTag();
        if (tag == null) {
            return; //this is not a clickable view.
        }
        int number = Integer.valueOf(tag);

        com.prilano.talkingkote.animation.Animation auxAnimation = auxAnimations.get(number, null);

        if (auxAnimation == null) {
            return; //this is not a clickable view.
        }
        //check if animation payed or hasFeedback...
        if (auxAnimation.isFree() || preferences.isProductBought(auxAnimation.getSequence())
                || unlockChecker.hasStatus(auxAnimation.getSequence())) {
            String code = auxAnimation.getSequence();
            // Delayed sequences always replace whatever is running.
            if (delayedCodes.contains(code)) {
                stopCurrent();
                List<String> onePart = animationEngine.getFrames(code);
                current = new SequenceAnimation(animationEngine, onePart);
                current.start();
            } else
                if (soundCodes.contains(code)) {
                    // A finished animation is cleared first, so the tap starts a new sound instead
                    // of only clearing the old one.
                    if (current != null && current.isFinished()) {
                        current = null;
                    }

                    if (current instanceof SoundAnimation) {
                        if (!current.isFinished()) {
                            current.stop();
                        }
                        current = null;
                    } else {
                        stopCurrent();
                        // The position of code in soundCodes picks its sound file name from the
                        // parallel soundNames list.
                        int idx = soundCodes.indexOf(code);
                        String soundName = soundNames.get(idx);
                        List<String> onePart = animationEngine.getFrames(code);
                        current = new SoundAnimation(activity.getApplicationContext(), animationEngine, onePart, soundName);
                        current.start();
                    }
                } else {
                    // Codes with no delay and no sound are chosen by button number: 3 plays the
                    // next full-pack joke, 4 the next 18+ joke, and any other number plays a
                    // single animation.
                    switch (number) {
                        case 3:
                            playJoke(false, true); //full
                            break;
                        case 4:
                            playJoke(true, false); //18+
                            break;
                        default:
                            stopCurrent();
                            current = new SingleAnimation(animationEngine, code);
                            current.start();
                    }
                }
        } else {
            // A locked button 3 still plays free-pack jokes up to the counter limit and counts
            // each one. For example, with a max of 3, counters 0, 1 and 2 play jokes and the
            // fourth locked tap opens the dialog.
            if (number == 3
                    && preferences.getJokesCounter() < preferences.getJokesCounterMax()) {
                playJoke(false, false);
                preferences.incrementJokesCounter();
            } else {
                //payed - show dialog.
                Bundle bundle = new Bundle();
                bundle.putInt("extra_aux_animation_number", number);
                activity.showDialog(2, bundle);
            }
        }
    }

    /**
     * Stops current only if it is still running, then always clears it.
     */
    private void stopCurrent() {
        if (current != null) {
            if (!current.isFinished()) {
                current.stop();
            }
            current = null;
        }
    }

    /**
     *
     * @param salty play from the 18+ pack
     * @param awful play from the full pack
     */
    private void playJoke(boolean salty, boolean awful) {

        // A finished animation is cleared first, so a tap after a joke ends plays the next joke
        // instead of only clearing the old one.
        if (current != null && current.isFinished()) {
            current = null;
        }
        // A running sound or joke animation is stopped and nothing new starts, so the joke buttons
        // act as toggles.
        if (current instanceof SoundAnimation
                || current instanceof JokeSoundAnimation) {
            if (!current.isFinished()) {
                current.stop();
            }
            current = null;
        } else {
            stopCurrent();
            int number = -1;
            int position = -1;
            String pack;
            // Takes the joke at the pack's position and advances; reaching the end reshuffles the
            // pack and resets its position to 0. For example, the free order [2, 0, 1] at position
            // 2 plays joke 1, then reshuffles so the new order does not start with 1.
            if (salty) {
                number = saltOrder.get(saltPosition);
                position = saltPosition;
                saltPosition++;
                if (saltPosition >= saltOrder.size()) {
                    reshuffle(3);
                }
                pack = "salt pack";
            } else if (awful) {
                number = fullOrder.get(fullPosition);
                position = fullPosition;
                fullPosition++;
                if (fullPosition >= fullOrder.size()) {
                    reshuffle(2);
                }
                pack = "full pack";
            } else {
                number = freeOrder.get(freePosition);
                position = freePosition;
                freePosition++;
                if (freePosition >= freeOrder.size()) {
                    reshuffle(1);
                }
                pack = "free pack";
            }
            String description = "joke from:" + pack + " number:" + number + " index:[" + position;
            // The flags are passed as (salty, awful) into the constructor's (salt, full)
            // parameters, and number is an index into that pack's phrase layout.
            current = new JokeSoundAnimation(activity.getApplicationContext(), animationEngine, salty, awful, statistics, number);
            current.start();
        }
    }

    /**
     * Saves joke sequences and releases the current animation and buttons
     */
    public final void saveState() {
        // Each order is stored as colon-separated indexes together with its position; for example,
        // [2, 0, 1] becomes "2:0:1". restoreSequence reads this format back.
        StringBuilder freeSequence = new StringBuilder();
        for (Integer ch : freeOrder) {
            freeSequence.append(ch).append(":");
        }
        freeSequence.deleteCharAt(freeSequence.length() - 1);
        preferences.setJokeSequence(1, freeSequence.toString());
        preferences.setJokeSequenceIndex(1, freePosition);

        StringBuilder fullSequence = new StringBuilder();
        for (Integer ch : fullOrder) {
            fullSequence.append(ch).append(":");
        }
        fullSequence.deleteCharAt(fullSequence.length() - 1);
        preferences.setJokeSequence(2, fullSequence.toString());
        preferences.setJokeSequenceIndex(2, fullPosition);

        StringBuilder saltSequence = new StringBuilder();
        for (Integer ch : saltOrder) {
            saltSequence.append(ch).append(":");
        }
        saltSequence.deleteCharAt(saltSequence.length() - 1);
        preferences.setJokeSequence(3, saltSequence.toString());
        preferences.setJokeSequenceIndex(3, saltPosition);

        //if working in sound mode we need to stop sound
        if (current != null) {
            // current is stopped even if it already finished; the sound animations release their
            // player only once.
            current.stop();
        }
        //remove onclick listeners here also
        if (auxContainer != null) {
            // Only the container's direct children lose their listeners.
            for (int i = 0; i < auxContainer.getChildCount(); i++) {
                auxContainer.getChildAt(i).setOnClickListener(null);
            }
        }
    }

    /**
     * @param which 1 (free), 2 (full) or 3 (18+)
     * @return true if something was restored successfully
     */
    private boolean restoreSequence(int which) {
        // Returns false when nothing is stored, so the caller reshuffles instead. A stored order
        // is appended to its list, which is empty during construction, and the stored position is
        // taken as is. Integer.parseInt throws NumberFormatException on a malformed entry.
        String sequence = preferences.getJokeSequence(which);
        int idx = preferences.getJokeSequenceIndex(which);
        if (sequence == null) {
            return false; //seems like there is no value in SharedPrefs
        }
        List<Integer> list;
        switch (which) {
            case 1:
                list = freeOrder;
                freePosition = idx;
                break;
            case 3:
                list = saltOrder;
                saltPosition = idx;
                break;
            case 2:
                list = fullOrder;
                fullPosition = idx;
                break;
            default:
                return false;
        }
        String[] chars = sequence.split(":");
        for (String aChar : chars) {
            list.add(Integer.parseInt(aChar));
        }
        return true;
    }

    /**
     * True only while a sound or joke animation is running; sequence and single animations never
     * count.
     */
    public final boolean isPlaying() {
        return (((current instanceof SoundAnimation) || (current instanceof JokeSoundAnimation))
                && !current.isFinished());
    }
    
    public final void stop() {
        if (current != null) {
            current.stop();
        }
    }

    /**
     * Null unless current is a sound or joke animation; the path is still returned after that
     * animation has finished.
     */
    public final String getCurrentSoundPath() {
        String path = null;
        if (current instanceof SoundAnimation) {
            SoundAnimation sa = (SoundAnimation) current;
            path = sa.getSoundPath();
        } else if (current instanceof JokeSoundAnimation) {
            JokeSoundAnimation jsa = (JokeSoundAnimation) current;
            path = jsa.getSoundPath();
        }
        return path;
    }

    /**
     * Delegates to current and returns false when there is none.
     */
    public final boolean containsCode(String code) {
        if (current == null) {
            return false;
        }
        return current.containsCode(code);
    }

    /**
     * Keys are 1-based; returns null for an unknown key.
     */
    public final com.prilano.talkingkote.animation.Animation getAuxAnimation(int i) {
        return auxAnimations.get(i);
    }
}
