/*
 * Keeps one saved game of this mill variant in a file in the app's files directory and caches it
 * in a static field. state() loads the file on first use, and save() replaces both the cache and
 * the file; both lock the class, so two threads never change the cache or the file at once. The
 * game is stored as one JSON object with short keys: a flat 18-value array for the state's pieces
 * and one object per player holding its own flat piece list. readSaveFile and writeSaveFile use
 * the same keys and index order.
 */
package sk.quarerex.mlyn.activity.six;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.six.MillGameSix;
import sk.quarerex.mlyn.six.MillPlayerSix;
import sk.quarerex.mlyn.six.MillStateSix;

/**
 * This class writes and reads the {@link MillStateSix} state
 * from the device storage to save the state for later
 * play.
 *
 */


public class SaveSix {
    private static MillStateSix state_ordinary = null;
    private static final String FILENAME_ORDINARY = "SAVE_SIX";

    /**
     * @return state of 6-millyard saved in file, or null if not exists
     */
    public synchronized static MillStateSix state(Context context) {
        if (state_ordinary == null) {

            // Not loaded yet, so read it from the file.
            File saveFile = new File(context.getFilesDir(), FILENAME_ORDINARY);
            try {
                // A missing file returns null without caching anything, so a later call checks the
                // file again.
                if (!saveFile.exists())
                    return null;
                state_ordinary = readSaveFile(saveFile);
            } catch (Exception e) {
                // Read and parse failures are rethrown unchecked, so a broken file never yields
                // null.
                throw new RuntimeException(e);
            }
        }
        return state_ordinary;
    }

    /**
     * Save new state to file at context filesdir
     * @param context context providing the files directory
     * @param state state to save; null only clears the cached state
     */
    public synchronized static void save(Context context, MillStateSix state) {
        // The cache is replaced first. With null the file is left in place, so the next state()
        // call reads it back from disk.
        state_ordinary = state;

        if (state_ordinary != null) {
            File saveFile = new File(context.getFilesDir(), FILENAME_ORDINARY);
            try {
                writeSaveFile(saveFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }

    private static MillStateSix readSaveFile(File saveFile)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(saveFile, "r");
        byte[] bytes;
        try {
            // The whole file is read at once and decoded with the default charset, the same
            // charset getBytes uses when writing.
            bytes = new byte[(int) f.length()];
            f.readFully(bytes);
        } finally {
            f.close();
        }

        MillStateSix state = new MillStateSix();
        try {
            JSONObject jst = new JSONObject(new String(bytes));

            Log.i("write JSON", new String(bytes));

            state.setGameOver(jst.getBoolean("go"));
            state.setFirstPhaseDone(jst.getBoolean("fpd"));
            state.setOnTurn(jst.getInt("ot"));

            // The 18 values map into [3][3][2] by i/6, (i%6)/2 and i%2; for example, i = 7 goes to
            // [1][0][1]. writeSaveFile walks the same order, so the layout survives a round trip.
            int[][][] pieces = new int[3][3][2];

            JSONArray pi = jst.getJSONArray("pi");
            for (int i = 0; i < 6 * 3; i++) {
                pieces[i / 6][(i % 6) / 2][i % 2] = pi.getInt(i);
            }
            state.setPieces(pieces);

            state.setPlayers(new ArrayList<MillPlayerSix>());
            JSONArray players = jst.getJSONArray("pl");
            for (int j = 0; j < players.length(); j++) {
                JSONObject p = players.getJSONObject(j);
                MillPlayerSix player = new MillPlayerSix();
                player.setBot(p.getBoolean("bo"));
                player.setDifficulty(Difficulty.valueOf(p.getString("di")));
                player.setFirstPhaseDone(p.getBoolean("fpd"));
                player.setLoser(p.getBoolean("lo"));
                player.setName(p.getString("na"));
                player.setNumber(p.getInt("nu"));
                // Exactly MAX_PIECES rows are read. A shorter array makes getInt throw, which
                // surfaces as the parsing JSON runtime exception.
                int[][] playerpieces = new int[MillGameSix.MAX_PIECES][3];
                JSONArray jspieces = p.getJSONArray("pcs");
                // Reads 18 values, three (x, y, z) per piece, into one row a piece.
                for (int i = 0; i < MillGameSix.MAX_PIECES * 3; i++) {
                    playerpieces[i / 3][i % 3] = jspieces.getInt(i);
                }
                player.setPieces(playerpieces);
                player.setPiecesAlive(p.getInt("pa"));
                player.setPlacedPieces(p.getInt("pp"));
                player.setRemoving(p.getBoolean("re"));
                player.setSelectedPiece(p.getInt("sp"));
                player.setWinner(p.getBoolean("wi"));

                state.getPlayers().add(player);
            }

            return state;
        } catch (JSONException e) {
            throw new RuntimeException("parsing JSON", e);
        }
    }

    private static void writeSaveFile(File saveFile) throws IOException {
        JSONObject jst = new JSONObject();
        try {

            jst.put("ot", state_ordinary.getOnTurn());
            jst.put("go", state_ordinary.isGameOver());
            jst.put("fpd", state_ordinary.isFirstPhaseDone());
            JSONArray pieces = new JSONArray();

            // Uses the same index order as readSaveFile.
            for (int i = 0; i < 6 * 3; i++) {
                pieces.put(state_ordinary.getPieces()[i / 6][(i % 6) / 2][i % 2]);
            }

            jst.put("pi", pieces);

            JSONArray players = new JSONArray();
            for (MillPlayerSix player : state_ordinary.getPlayers()) {
                JSONObject p = new JSONObject();
                p.put("bo", player.isBot());
                p.put("fpd", player.isFirstPhaseDone());
                p.put("lo", player.isLoser());
                p.put("re", player.isRemoving());
                p.put("wi", player.isWinner());
                p.put("nu", player.getNumber());
                p.put("pa", player.getPiecesAlive());
                p.put("pp", player.getPlacedPieces());
                p.put("sp", player.getSelectedPiece());
                // Difficulty is stored as its toString text and read back with Difficulty.valueOf,
                // so the two must agree.
                p.put("di", player.getDifficulty().toString());
                p.put("na", player.getName());
                JSONArray pcs = new JSONArray();
                // Writes every row the player holds, three values each, while reading expects
                // exactly MAX_PIECES rows.
                for (int i = 0; i < player.getPieces().length * 3; i++) {
                    pcs.put(player.getPieces()[i / 3][i % 3]);
                }
                p.put("pcs", pcs);

                players.put(p);
            }

            jst.put("pl", players);
        } catch (JSONException e) {
            throw new RuntimeException("Writing JSON");
        }

        String s = jst.toString();
        // Written to a new file that then replaces the save, so a failed write keeps the previous
        // game.
        File written = new File(saveFile.getPath() + ".new");
        FileOutputStream out = new FileOutputStream(written);
        try {
            out.write(s.getBytes());
        } finally {
            out.close();
        }
        // renameTo moves the new file over the save. If it returns false, the old save stays and
        // the exception reports the leftover .new file.
        if (!written.renameTo(saveFile)) {
            throw new IOException("Renaming " + written);
        }
    }

}
