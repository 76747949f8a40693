/*
 * Maps a row of the user table: a user code as key, a name, a stored password, a status and a
 * many-to-one link to a Usergroup through the GroupCode column. Setters pass each change to
 * firePropertyChange. Passwords are kept as a salt and PBKDF2 hash built by hashPassword,
 * passwordMatches checks a typed password against the stored form, and isHashed tells a hashed
 * value from one stored as typed.
 */
package entity;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "user")
public class User extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "UserCode")
    private String userCode;
    @Column(name = "UserName")
    private String userName;
    @Column(name = "Password")
    private String password;
    @JoinColumn(name = "GroupCode", referencedColumnName = "GroupCode")
    @ManyToOne
    private Usergroup groupCode;
    @Column(name = "Status")
    private Character status;

    public User() {
    }

    /**
     * A new user starts with status 'A'.
     */
    public User(boolean init) {
        super(init);
        status = 'A';
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        String oldUserCode = this.userCode;
        this.userCode = userCode;
        firePropertyChange("userCode", oldUserCode, userCode);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        String oldUserName = this.userName;
        this.userName = userName;
        firePropertyChange("userName", oldUserName, userName);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        String oldPassword = this.password;
        this.password = password;
        firePropertyChange("password", oldPassword, password);
    }

    /**
     * The stored form of a password: a random salt and the PBKDF2 hash of the password with it,
     * both in Base64, as "salt:hash".
     */
    public static String hashPassword(String password) {
        // Each call draws a fresh 16-byte salt, so hashing the same password twice gives two
        // different stored strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // 65536 iterations of HMAC-SHA256 give a 256-bit, 32-byte key; in Base64 the 16-byte
            // salt takes 24 characters and the 32-byte hash 44, the lengths isHashed checks for.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
            return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            // A missing PBKDF2 algorithm is wrapped in an unchecked exception, so callers need no
            // checked handler.
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the stored password has the form that hashPassword gives.
     */
    public static boolean isHashed(String password) {
        // A null stored password counts as not hashed.
        return password != null && password.matches("[A-Za-z0-9+/=]{24}:[A-Za-z0-9+/=]{44}");
    }

    /**
     * True when the password hashes, with the stored salt, to the stored password. A password
     * stored before hashing is compared as it is, and the login then stores it hashed.
     */
    public boolean passwordMatches(String password) {
        if (!isHashed(this.password)) {
            // Plain comparison: the argument must not be null, and a null stored password never
            // matches.
            return password.equals(this.password);
        }
        // The first 24 characters decode back to the salt, the typed password is hashed again with
        // it, and MessageDigest.isEqual compares the two full "salt:hash" strings byte by byte.
        return MessageDigest.isEqual(this.password.getBytes(), hashPassword(password, Base64.getDecoder().decode(this.password.substring(0, 24))).getBytes());
    }

    public Usergroup getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(Usergroup groupCode) {
        Usergroup oldGroupCode = this.groupCode;
        this.groupCode = groupCode;
        firePropertyChange("groupCode", oldGroupCode, groupCode);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    @Override
    public int hashCode() {
        return userCode != null ? userCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof User)) {
            return false;
        }
        User other = (User) object;
        // Equality is by user code only, and users without a code equal only themselves.
        return this == other || (userCode != null && userCode.equals(other.userCode));
    }

    @Override
    public String toString() {
        return userCode + " - " + userName;
    }
}
