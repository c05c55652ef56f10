/*
 * Tests strings against a character set stored as one bit per ASCII code 0 to 127, plus a single
 * flag that admits or rejects every code of 128 and above. Builder edits a BitSet and that flag,
 * then build wraps them. negate on either class flips both parts.
 */
package charset;

import java.util.BitSet;

public class  AsciiSet
{
	private final BitSet asciiBits;

	private final boolean allowNonAscii;

	public AsciiSet(BitSet bits, boolean allow_non_ascii) {
		this.asciiBits = bits;
		this.allowNonAscii = allow_non_ascii;
	}

	/**
	 * An empty string matches. With a to z set and the flag off, "abc" matches but "aé" fails at
	 * é.
	 */
	public boolean matches(String s) {
		for (int  i = 0 ;  i < s.length() ;  ++ i) {
			char c = s.charAt(i);
			if (c >= 128) {
				if (!this.allowNonAscii) {
					return false;
				}
			} else if (!this.asciiBits.get(c)) {
				return false;
			}
		}

		return true;
	}
	
	public AsciiSet negate() {
	 	// Cloning keeps this set's bits unchanged; the flip covers codes 0 to 127 only.
	 	BitSet negated = (BitSet) this.asciiBits.clone();
		negated.flip(0, 128);
		return new AsciiSet(negated, !this.allowNonAscii);
	}
	
	public String describe(boolean hide_control_chars) {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (int i = 0 ;  i < 128 ;  ++ i) {
			if (!this.asciiBits.get(i)) {
				continue;
			}
			
			String  desc = null;

			// \n, \r and \t have their own cases, so they print escaped even when controls are
			// hidden. Other codes below 32, and 127, are skipped or shown in decimal as in "(7)".
			// For example, {a, b} renders as "[ a b ]".
			switch (i) {
				default: {
					if ((i < 32) || (i == 127)) {
						if (hide_control_chars) {
							continue;
						} else {
							desc = "(" + Integer.toString(i) + ")";
						}
					}
				}
				break;
					
				case '\n': {
					desc = "\\n";
				}
				break;
					
				case '\r': {
					desc = "\\r";
				}
				break;

				case '\t': {
					desc = "\\t";
				}
				break;
					
				case ' ': {
					desc = "<space>";
				}
				break;
			}
			sb.append(' ');
			char c = (char)(i);
			if (desc == null) {
				sb.append(c);
			} else {
				sb.append(desc);
			}
		}
		
		sb.append(" ]");
	
		return sb.toString();
	}

	@Override
	public String toString() {
		return this.describe(false);
	}

	public static class  Builder {
		private final BitSet bits;

		private boolean allowNonAscii;

		private void setChars(String s, boolean value) {
			for (int  i = 0 ;  i < s.length() ;  ++ i) {
				char c = s.charAt(i);
				this.bits.set(c, value);
			}
		}

		public Builder() {
			this.bits = new BitSet(128);
			this.allowNonAscii = false;
		}

		public Builder addChar(char c) {
			this.bits.set(c);
			return this;
		}

		public Builder addRange(int first, int last) {
			// Both ends are included because BitSet.set excludes its upper bound, so
			// addRange(0x30, 0x39) adds '0' to '9'.
			this.bits.set(first, last + 1);
			return this;
		}

		public Builder matches(String s) {
			setChars(s, true);
			return this;
		}
		
		public Builder negate() {
		 	this.bits.flip(0, 128);
		 	this.allowNonAscii = !this.allowNonAscii;
		 	return this;
		}

		public Builder allowNonAscii() {
		 	this.allowNonAscii = true;
		 	return this;
		}

		public Builder addPrintable() {
			return this.addRange(0x20, 0x7e);
		}
			
		public AsciiSet build() {
			// The builder's own BitSet is handed over uncopied, so later edits through this
			// builder change the built set too.
			return new AsciiSet(this.bits, this.allowNonAscii);
		}

		public Builder removeChar(char c) {
			this.bits.set(c, false);
			return this;
		}
		
		public Builder removeChars(String s) {
			setChars(s, false);
			return this;
		}
		
		public Builder(AsciiSet charset) {
			this.bits = (BitSet) charset.asciiBits.clone();
			this.allowNonAscii = charset.allowNonAscii;
		}
	}
};
