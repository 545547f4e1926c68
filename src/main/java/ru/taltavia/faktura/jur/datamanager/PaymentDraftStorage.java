/*
 * Keeps payment drafts for each organisation-and-bank pair in one process-wide object, loaded
 * lazily from preferences under a per-login key and written back by save. Loading decodes base64,
 * decrypts in chunks with a key from the session instance id, decompresses and parses JSON into
 * lists grouped by an integer client key. Saving runs the same steps in reverse. getInstance
 * builds nothing until a bank client exists, and if any load step fails the map is left empty
 * rather than null.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.Constants;

public class PaymentDraftStorage {

	public static PaymentDraftStorage instance;
	public ArrayMap<Integer, ArrayList<PaymentDraft>> drafts;
	/**
	 * Key of the org and bank pair current when the instance was created; it selects which list
	 * getDrafts returns.
	 */
	public int clientKey;
	/**
	 * Set after a successful write; while it is true, later save calls do nothing.
	 */
	public boolean saved;

	/**
	 * Long.hashCode folds each id's high and low halves together, and the two results are XORed;
	 * for org id 5 and bank id 3 the key is 5 ^ 3 = 6.
	 */
	public static int getClientKey() {
		return Long.hashCode(BanksHelper.getCurrentOrgId()) ^ Long.hashCode(BanksHelper.getCurrentBankId());
	}

	public static ArrayList<PaymentDraft> getDrafts() {
		return getInstance().drafts.get(instance.clientKey);
	}

	public static PaymentDraftStorage getInstance() {
		// Returns null while no bank client exists, so callers that run earlier get no storage
		// object.
		if (instance == null && BanksHelper.instance != null && BanksHelper.instance.bankClient != null) {
			instance = new PaymentDraftStorage();
			instance.clientKey = getClientKey();
			// An empty stored string, which save writes for an empty map, skips decryption and
			// leads to an empty map.
			String raw = FakturaApp.getPrefs().getString(getLoginKey(), "");
			String json = null;
			if (!TextUtils.isEmpty(raw)) {
				json = decrypt(raw);
			}
			instance.drafts = fromJson(json);
			// На случай дальнейшей работы с этим объектом, чтобы не вызывать исключения.
			if (instance.drafts == null) {
				instance.drafts = new ArrayMap<>();
			}
		}
		return instance;
	}

	@Nullable
	private static String decrypt(String encryptedData) {
		if (!TextUtils.isEmpty(encryptedData)) {
			final char[] secureKey = Session.getInstanceId().toCharArray();
			final Cipher cipher = AppUtils.createCipher(Cipher.DECRYPT_MODE, secureKey);
			if (cipher != null) {
				try {
					//Переданные данные декодируются из base64 и дешифруются.
					final byte[] raw = Base64.decode(encryptedData.getBytes(Constants.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
					final byte[] decrypted = new byte[cipher.getOutputSize(raw.length)];
					int ctLength = 0;
					int offset = 0;
					int step = 16 * 1024;
					// Input is fed in 16 KB slices, and the last slice, even a full one, goes to
					// doFinal; for 40000 bytes, update runs at offsets 0 and 16384 and doFinal
					// gets the last 7232 bytes.
					while (offset + step < raw.length) {
						ctLength += cipher.update(raw, offset, step, decrypted, ctLength);
						offset += step;
					}
					ctLength += cipher.doFinal(raw, offset, raw.length - offset, decrypted, ctLength);
					// Only the first ctLength bytes are real output, because getOutputSize may
					// reserve more than decryption produces.
					return AppUtils.decompress(decrypted, ctLength);
				} catch (IllegalBlockSizeException | BadPaddingException | ShortBufferException | IOException ignore) {
				}
			}
		}
		// Any decoding, padding or decompression failure ends here, and getInstance then
		// substitutes an empty map.
		return null;
	}

	public static String getLoginKey() {
		return "drafts_" + LoginFragment.getSavedLogin();
	}

	private static ArrayMap<Integer, ArrayList<PaymentDraft>> fromJson(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				final JSONObject root = new JSONObject(json);
				final ArrayMap<Integer, ArrayList<PaymentDraft>> map = new ArrayMap<>(root.length());
				for (Iterator<String> it = root.keys(); it.hasNext(); ) {
					String rootKey = it.next();
					final JSONArray array = root.getJSONArray(rootKey);
					final int size = array.length();
					final ArrayList<PaymentDraft> list = new ArrayList<>(size);
					for (int i = 0; i < size; i++) {
						list.add(PaymentDraft.fromJson(array.getJSONObject(i)));
					}
					// Keys are the client keys that toJson wrote as decimal strings.
					map.put(Integer.valueOf(rootKey), list);
				}
				return map;
			} catch (JSONException ignore) {
			}
		}
		return null;
	}

	public static void save() {
		if (instance != null && !instance.saved) {
			SimpleArrayMap<Integer, ArrayList<PaymentDraft>> drafts = instance.drafts;
			String enc = null;
			// A null or empty map is stored as an empty string, so the next load starts with no
			// drafts.
			if (drafts != null && !drafts.isEmpty()) {
				String json = toJson(instance.drafts);
				if (!TextUtils.isEmpty(json)) {
					enc = encrypt(json);
				}
			} else {
				enc = "";
			}
			if (enc == null) {
				// Keep the stored drafts when the new value could not be built.
				return;
			}
			FakturaApp.getPrefs().edit()
					.putString(getLoginKey(), enc)
					.apply();
			instance.saved = true;
		}
	}

	@Nullable
	private static String encrypt(String json) {
		final char[] secureKey = Session.getInstanceId().toCharArray();
		final Cipher cipher = AppUtils.createCipher(Cipher.ENCRYPT_MODE, secureKey);
		if (cipher != null) {
			try {
				//Сжатие данных
				final byte[] raw = AppUtils.compress(json);
				//Шифрование данных
				final byte[] encrypted = new byte[cipher.getOutputSize(raw.length)];
				int ctLength = 0;
				int offset = 0;
				int step = 16 * 1024;
				while (offset + step < raw.length) {
					ctLength += cipher.update(raw, offset, step, encrypted, ctLength);
					offset += step;
				}
				// The same 16 KB slicing as in decrypt; the compressed bytes are encrypted before
				// base64 encoding.
				ctLength += cipher.doFinal(raw, offset, raw.length - offset, encrypted, ctLength);
				//Данные кодируют в base64
				final byte[] encoded = Base64.encode(encrypted, 0, ctLength, Base64.NO_PADDING | Base64.NO_WRAP);
				return new String(encoded, Constants.UTF_8);
			} catch (IllegalBlockSizeException | BadPaddingException | ShortBufferException | IOException e) {
				return null;
			}
		}
		return null;
	}

	@Nullable
	private static String toJson(SimpleArrayMap<Integer, ArrayList<PaymentDraft>> map) {
		String json = null;
		try {
			final JSONObject root = new JSONObject();
			for (int i = 0; i < map.size(); i++) {
				Integer key = map.keyAt(i);
				final ArrayList<PaymentDraft> divrafts = map.get(key);
				final JSONArray array = new JSONArray();
				for (PaymentDraft draft : divrafts) {
					array.put(draft.toJson());
				}
				// Integer keys become decimal strings here so that fromJson can parse them back
				// with Integer.valueOf.
				root.put(String.valueOf(key), array);
			}
			json = root.toString();
		} catch (JSONException ignore) {
		}
		return json;
	}
}
