// Runs before the _ste and console methods are registered, so the helpers look them up when called.
function alert(message) { _ste.alert('', message); }
function prompt(message) { return _ste.prompt('', message); }
